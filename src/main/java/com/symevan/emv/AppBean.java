package com.symevan.emv;

/** A candidate application as the kernel lists it (JSON), ordered by its priority indicator. */
public class AppBean implements Comparable<AppBean> {

    public String aid;
    public String label;
    public int priorityExistFlg;
    public int priority;
    /** the kernel's JSON of this application */
    public String content;

    private int rank() {
        return priorityExistFlg != 0 && (priority & 0x0f) != 0 ? priority & 0x0f : 16;
    }

    @Override
    public int compareTo(AppBean other) {
        return Integer.compare(rank(), other.rank());
    }
}
