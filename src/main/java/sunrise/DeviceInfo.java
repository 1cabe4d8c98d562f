package sunrise;

/** The reader device's id and its use flag. */
public class DeviceInfo {
    /**
     * Both fields are public and mutable; useFlg defaults to 0.
     */
    public String id;
    public int useFlg;
}
