package com.symevan.emv;

/** An application the terminal accepts, with its risk parameters (read by the kernel). */
public class EMVApp {

    /** AID, hex; a card application matches when its AID starts with it */
    public final String aid;
    /** terminal floor limit, in minor units of the transaction currency */
    public final long floorLimit;
    /** terminal action codes denial / online / default, 5 bytes hex each */
    public final String tacDenial;
    public final String tacOnline;
    public final String tacDefault;

    public EMVApp(String aid, long floorLimit, String tacDenial, String tacOnline, String tacDefault) {
        this.aid = aid;
        this.floorLimit = floorLimit;
        this.tacDenial = tacDenial;
        this.tacOnline = tacOnline;
        this.tacDefault = tacDefault;
    }
}
