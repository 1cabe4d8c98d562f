package pax.util;

/** The device managers whose open state {@link RpcClient} keeps; the ordinal indexes its state table. */
public enum DeviceType {
	picc, magic, icc, ped, printer, port, fileOperate, computing, baseSystem
}
