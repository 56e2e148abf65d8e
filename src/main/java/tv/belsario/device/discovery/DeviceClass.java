package tv.belsario.device.discovery;

/**
 * The kind of hardware a screen is; its code is the first column of a table row.
 */
public enum DeviceClass {
    /**
     * The code is printed in the first, three-character column of toTableRow.
     */
    UNKNOWN(0);

    private final int code;

    DeviceClass(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
