package cn.zelkova.lockprotocol;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the Zelkova lock protocol's BriefDate (vendor BLE lock SDK, not served by any registry): a date and
 * time as the lock keeps it, six bytes: year since 2000, month (1-12), day, hour, minute, second.
 */
public class BriefDate {

    private final byte[] bytes;

    private BriefDate(byte[] bytes) {
        this.bytes = bytes;
    }

    public static BriefDate fromNature(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("date is null");
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR) - 2000;
        if (year < 0 || year > 255) {
            throw new IllegalArgumentException("year out of range: " + c.get(Calendar.YEAR));
        }
        return new BriefDate(new byte[]{(byte) year, (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
    }

    public byte[] toBytes() {
        return bytes.clone();
    }
}
