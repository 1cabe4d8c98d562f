/*
 * Builds device-access objects for a payment terminal, choosing the implementation class from the
 * platform version reported by VersionHelper. Each getter loads its class by name through
 * reflection, so a missing implementation shows up at runtime instead of at compile time. Version
 * 1 uses classes in this package, built with a no-arg constructor or a static
 * getInstance(Context). Version 2 uses classes in the v8 subpackage, built with a constructor
 * whose first argument is the Context stored by setCtx, so setCtx must run before any version-2
 * request. Every getter except getHsmDev checks the version, and for a version other than 1 or 2
 * each of those returns null.
 */
package com.dralero.mid.imp.socketimp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import android.content.Context;

import com.dralero.mid.inf.AutoCheckInf;
import com.dralero.mid.inf.CashierSysInf;
import com.dralero.mid.inf.EnMagCardDevInf;
import com.dralero.mid.inf.ExternalPINPadInf;
import com.dralero.mid.inf.FelicaDevInf;
import com.dralero.mid.inf.HsM1CardInf;
import com.dralero.mid.inf.HsmDevInf;
import com.dralero.mid.inf.ICCard2DevInf;
import com.dralero.mid.inf.ICCardDevInf;
import com.dralero.mid.inf.ICCardFinancialAppCmdInf;
import com.dralero.mid.inf.ICCardFinancialKernelCmdInf;
import com.dralero.mid.inf.ICCardLoadToKernelRequstCmdInf;
import com.dralero.mid.inf.IdCardReader;
import com.dralero.mid.inf.KeyEventInf;
import com.dralero.mid.inf.LcdManager;
import com.dralero.mid.inf.MEM1608CardDevInf;
import com.dralero.mid.inf.MEMAT24C02CardDevInf;
import com.dralero.mid.inf.MEMCard2DevInf;
import com.dralero.mid.inf.MEMCardDevInf;
import com.dralero.mid.inf.MagCardDevInf;
import com.dralero.mid.inf.MifareDevInf;
import com.dralero.mid.inf.ModemInf;
import com.dralero.mid.inf.OledDevInf;
import com.dralero.mid.inf.OneCardSolutionInf;
import com.dralero.mid.inf.PINPadDevInf;
import com.dralero.mid.inf.PINPadGlobalNorKeyUtilInf;
import com.dralero.mid.inf.PINPadNorKeyDevInf;
import com.dralero.mid.inf.PSAMDevinf;
import com.dralero.mid.inf.PrinterDevInf;
import com.dralero.mid.inf.RFIDDevInf;
import com.dralero.mid.inf.ScreenTouchListener;
import com.dralero.mid.inf.SerialPort7Inf;
import com.dralero.mid.inf.SerialPortInf;
import com.dralero.mid.inf.ShellMoniter;
import com.dralero.mid.inf.SystemDevInf;
import com.dralero.mid.inf.SystemUtilInf;
import com.dralero.mid.inf.TextToSpeechInf;
import com.dralero.mid.inf.UpdateM3Inf;
import com.dralero.mid.inf.UpdateUtil;
import com.dralero.mid.inf.UsbSerialPortInf;
import com.dralero.mid.inf.VFDCustomDisplayDevInf;
import com.dralero.mid.inf.XZF10PINPadInf;
import com.dralero.mid.util.VersionHelper;

/**
 * 功能机型平台的设备工厂类
 * 用于生产各种设备类 
 */
public class DeviceFactory {
	/**
	 * Application context passed to every version-2 constructor and to getUsbSerialPort. It stays
	 * null until setCtx runs, so version-2 devices requested earlier are built with a null
	 * Context.
	 */
	private static Context ctx;
	// 平台版本：1 使用 socketimp 下的实现，2 使用 socketimp.v8 下的实现
	private static int choseVersion(){
		// Read again on every factory call and never cached here, so each request sees whatever
		// VersionHelper reports at that moment.
		return VersionHelper.getInstance().getVersion();
	}
	
	
	/**
	 * 语音播报接口
	 * @return TextToSpeechInf
	 */
	public static TextToSpeechInf getTextToSppechDev(Context context){
		TextToSpeechInf tts = null;
		// Only version 1 has a speech implementation. Any other version returns null at once
		// without attempting to load a class.
		if(choseVersion() != 1){
			return tts;
		}
		
		try {
			Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.TextToSpeachImp");
			// The implementation is reached through its static getInstance(Context), so invoke is
			// given a null receiver and the caller's context, not the stored ctx.
			Method method = cls.getMethod("getInstance", Context.class);
			tts = (TextToSpeechInf)method.invoke(null,context);
			
		} catch (Exception e) {
			e.printStackTrace();
			new UnsupportInterfaceException().printStackTrace();
		} 
		return tts;
	}

	/**
	 *  pinpad device interface
	 * @return
	 * @throws Exception 
	 */
	public static PINPadDevInf getPINPadDev() throws Exception{
		PINPadDevInf pinpadDev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// Class.forName initializes SystemDevSocketImp before the pin pad object is
				// created. The returned Class is discarded, so only that initialization matters,
				// and if the class is absent the call ends in UnsupportInterfaceException.
				Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
				pinpadDev = (PINPadDevInf) Class.forName("com.dralero.mid.imp.socketimp.PinPadDevSocketImp").newInstance();
				break;
			case 2:
				// Version 2 looks up the public constructor that takes exactly one Context. The
				// argument is the stored ctx, not anything the caller passes in.
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.PinPadDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				pinpadDev = (PINPadDevInf) constructor.newInstance(context);
				break;
			default:
				// A version other than 1 or 2 falls through without an error, so the caller gets
				// null rather than an exception.
				break;
			}
		} catch (Exception e) {
			// Any reflective failure becomes UnsupportInterfaceException with no cause attached: a
			// missing class, no matching constructor, a failed cast, or an exception thrown by the
			// constructor.
			throw new UnsupportInterfaceException();
		}
		return pinpadDev;
	}

	/**
	 * custom display device interface
	 * @return
	 * @throws Exception 
	 */
	public static VFDCustomDisplayDevInf getCustomDisplayDev() throws Exception{
		VFDCustomDisplayDevInf customDisplayDev = null;
		switch (choseVersion()) {
		case 1:
			try {
				// If this native serial class cannot be loaded, the catch reports
				// UnsupportInterfaceException before the display implementation is created.
				Class.forName("com.dralero.dev_manager.SerialPort2Native");
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.VFDCustomDisplayImp");
				customDisplayDev = (VFDCustomDisplayDevInf) cls.newInstance();
			} catch (Exception e1) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			// Version 2 has no custom display implementation. This branch throws a plain
			// Exception, so a caller that catches only UnsupportInterfaceException will not catch
			// it.
			throw new Exception("\u672a\u5b9e\u73b0\u5ba2\u663e\u63a5\u53e3");
		default:
			break;
		}
		return customDisplayDev;
	}
	
	/**
	 * XZF10 pin pad device interface
	 * @return
	 * @throws Exception 
	 */
	public static XZF10PINPadInf getXZF10PINPadDev() throws Exception{
		XZF10PINPadInf xzf10PinDev = null;
		switch (choseVersion()) {
		case 1:
			try {
				// Version 1 needs a public no-arg constructor, because Class.newInstance calls
				// only that one.
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.XZF10PINPadDevSocketImp");
				xzf10PinDev = (XZF10PINPadInf) cls.newInstance();
			} catch (Exception e1) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			// No version-2 implementation exists. The plain Exception sits outside the try, so it
			// is not converted to UnsupportInterfaceException.
			throw new Exception("\u672a\u5b9e\u73b0XZF10\u5bc6\u7801\u952e\u76d8");
		default:
			break;
		}
		
		return xzf10PinDev;
	}

	/**
	 * one card solution device interface
	 * @return
	 * @throws Exception 
	 */
	public static OneCardSolutionInf getOneCardSolutionDev() throws Exception{
		OneCardSolutionInf oneCardDev = null;
		switch (choseVersion()) {
		case 1:
			try {
				// Same native serial-class check as the customer display. If that class is absent,
				// the one-card object is never created.
				Class.forName("com.dralero.dev_manager.SerialPort2Native");
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.OneCardSolutionImp");
				oneCardDev = (OneCardSolutionInf) cls.newInstance();
			} catch (Exception e1) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			// A plain Exception here, unlike the UnsupportInterfaceException from the version-1
			// branch.
			throw new Exception("\u672a\u5b9e\u73b0\u4e00\u5361\u901a\u63a5\u53e3");
		default:
			break;
		}
		
		return oneCardDev;
	}

	/**
	 * serial port device interface
	 * @return
	 * @throws Exception 
	 */
	public static SerialPortInf getSerialPortDev() throws Exception{
		SerialPortInf serialPortDev = null;
		switch (choseVersion()) {
		case 1:
			try {
				// Unlike the customer display, no native class is loaded first, so only the
				// implementation class itself has to exist.
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.SerialPortSocketImp");
				serialPortDev = (SerialPortInf) cls.newInstance();
			} catch (Exception e1) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			// No version-2 implementation exists, so version 2 always fails here with a plain
			// Exception.
			throw new Exception("\u672a\u5b9e\u73b0\u4e32\u53e3\u63a5\u53e3");
		default:
			break;
		}
		return serialPortDev;
	}

	/**
	 * magnetic card device interface
	 * @return
	 * @throws Exception 
	 */
	public static MagCardDevInf getMagCardDev() throws Exception{
		MagCardDevInf magCardDev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// In this method the whole switch is inside the try, so both version branches
				// report failure as UnsupportInterfaceException.
				magCardDev = (MagCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.MagCardDevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				// The v8 class has the same simple name as the version-1 class, and only the
				// package differs.
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.MagCardDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				magCardDev = (MagCardDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return magCardDev;
	}

	/**
	 * ic card device interface
	 * @return
	 * @throws Exception 
	 */
	public static ICCardDevInf getICCardDev() throws Exception{
		ICCardDevInf iccardDev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// Built directly with no prerequisite class loaded first, unlike the pin pad and
				// the printer.
				iccardDev = (ICCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.ICCardDevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.ICCardDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				iccardDev = (ICCardDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Unlike most getters here, this one prints the underlying exception before replacing
			// it, which keeps a clue to the real cause in the log.
			e.printStackTrace();
			throw new UnsupportInterfaceException();
		}
		return iccardDev;
	}
	
	/**
	 * mem card device interface
	 * @return
	 * @throws Exception 
	 */
	public static MEMCardDevInf getMEMCardDev() throws Exception{
		MEMCardDevInf memcardDev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// Same two-branch pattern as the magnetic card. Version 2 depends on ctx being set
				// beforehand.
				memcardDev = (MEMCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.MEMCardDevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.MEMCardDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				memcardDev = (MEMCardDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return memcardDev;
	}

	/**
	 * mem2 card device interface
	 * @return
	 * @throws Exception 
	 */
	public static MEMCard2DevInf getMEM2CardDev() throws Exception{
		MEMCard2DevInf memcard2Dev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// The version-1 and version-2 classes must both implement MEMCard2DevInf, or the
				// cast fails and is reported as unsupported.
				memcard2Dev = (MEMCard2DevInf) Class.forName("com.dralero.mid.imp.socketimp.MEMCard2DevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.MEMCard2DevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				memcard2Dev = (MEMCard2DevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return memcard2Dev;
	}

	/**
	 * mem1608 card device interface
	 * @return
	 * @throws Exception 
	 */
	public static MEM1608CardDevInf getMEM1608CardDev() throws Exception{
		MEM1608CardDevInf mem1608carddev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// Follows the same pattern as the other memory-card getters, with one no-arg class
				// for version 1 and one Context-taking class for version 2.
				mem1608carddev = (MEM1608CardDevInf) Class.forName("com.dralero.mid.imp.socketimp.MEM1608CardDevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.MEM1608CardDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				mem1608carddev = (MEM1608CardDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return mem1608carddev;
	}
	
	/**
	 * memat24c02 card device interface
	 * @return
	 * @throws Exception 
	 */
	public static MEMAT24C02CardDevInf getMEMAT24C02CardDev() throws Exception{
		MEMAT24C02CardDevInf memat24c02dev = null;
		
		try {
			switch (choseVersion()) {
			case 1:
				// The version-1 class must have a public no-arg constructor, because
				// Class.newInstance uses only that one.
				memat24c02dev = (MEMAT24C02CardDevInf) Class.forName("com.dralero.mid.imp.socketimp.MEMAT24C02CardDevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.MEMAT24C02CardDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				memat24c02dev = (MEMAT24C02CardDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return memat24c02dev;
	}

	/**
	 * system device interface
	 * @return
	 * @throws Exception 
	 */
	public static SystemDevInf getSystemDev() throws Exception{
		SystemDevInf sytemDev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// This is the system device that several other getters load before their own
				// class. Here it is actually instantiated and returned.
				sytemDev = (SystemDevInf) Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.SystemDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				sytemDev = (SystemDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return sytemDev;
	}

	/**
	 * printer device interface
	 * @return
	 * @throws Exception 
	 */
	public static PrinterDevInf getPrinterDev() throws Exception{
		PrinterDevInf printDev = null;
		// cls is declared outside the switch because both branches assign it: version 1 uses it
		// only to force initialization, and version 2 uses it for the v8 printer class.
		Class<?> cls;
		try {
			switch (choseVersion()) {
			case 1:
				// Loads and initializes SystemDevSocketImp without instantiating it. Only the
				// class named in cls2 is turned into the printer object.
				cls = Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
				Class<?> cls2 = Class.forName("com.dralero.mid.imp.socketimp.PrinterDevSocketImp");
				printDev = (PrinterDevInf) cls2.newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				cls = Class.forName("com.dralero.mid.imp.socketimp.v8.PrinterDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				printDev = (PrinterDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return printDev;
	}

	/**
	 * touch screen test interface
	 * @return
	 * @throws Exception 
	 */
	public static ScreenTouchListener getScreenTouchListener() throws Exception{
		ScreenTouchListener tpListener = null;
		try {
			switch (choseVersion()) {
			case 1:
				// Version 1 uses the class name exactly as spelled here. A change to the class
				// name must be matched in this string, because the compiler does not check it.
				tpListener = (ScreenTouchListener) Class.forName("com.dralero.mid.imp.socketimp.ScreenOnTouchListsnerSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				// The v8 class needs a public constructor taking a single Context.
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.ScreenOnTouchListsnerSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				tpListener = (ScreenTouchListener) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return tpListener;
	}

	/**
	 * mifare card device interface
	 * @return
	 * @throws Exception 
	 */
	public static MifareDevInf getMifrareDev() throws Exception{
		MifareDevInf mifrareDev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// Initializes RFIDDevSocketImp before creating the Mifare object. If it is
				// missing, the call reports UnsupportInterfaceException even though the Mifare
				// class may exist.
				Class.forName("com.dralero.mid.imp.socketimp.RFIDDevSocketImp");
				mifrareDev = (MifareDevInf) Class.forName("com.dralero.mid.imp.socketimp.MifareDevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.MifareDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				mifrareDev = (MifareDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return mifrareDev;
	}

	/**
	 * serial port 7 device interface
	 * @return
	 * @throws Exception 
	 */
	public static SerialPort7Inf getSerialPort7Inf() throws Exception{
		SerialPort7Inf serialPort7Dev = null;
		switch (choseVersion()) {
		case 1:
			try {
				// The implementation class name is spelled differently from the interface name. A
				// lookup by the interface's spelling would fail.
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.SerialPoart7Imp");
				serialPort7Dev = (SerialPort7Inf) cls.newInstance();
			} catch (Exception e1) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			
			// No version-2 implementation exists, so this branch throws a plain Exception.
			throw new Exception("\u672a\u5b9e\u73b0\u4e32\u53e37\u6d4b\u8bd5");
		default:
			break;
		}
		return serialPort7Dev;
	}

	/**
	 * shell moniter interface
	 * @return
	 * @throws Exception 
	 */
	public static ShellMoniter getShellMoniter() throws Exception{
		ShellMoniter shellMoniter = null;
		switch (choseVersion()) {
		case 1:
			try {
				// Version 1 only. Any load or construction failure becomes
				// UnsupportInterfaceException.
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.ShellmoniterImp");
				shellMoniter = (ShellMoniter) cls.newInstance();
			} catch (Exception e1) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			// The plain Exception is thrown from outside the try, so it keeps its own type.
			throw new Exception("\u672a\u5b9e\u73b0shell\u6a21\u62df\u5668");
		default:
			break;
		}
		return shellMoniter;
	}

	/**
	 * lcd manager interface
	 * @return
	 */
	public static LcdManager getLcdManager(Context context){
		LcdManager lcdManager = null;
		// For any version other than 1, returns null without trying any class.
		if(choseVersion() != 1){
			return lcdManager;
		}
		
		try {
			// Both classes are loaded before the static getInstance call, so a missing shell
			// monitor class also makes this method return null.
			Class.forName("com.dralero.mid.imp.socketimp.ShellmoniterImp");
			Class.forName("com.dralero.mid.imp.socketimp.LcdManagerImp");
			// Like text-to-speech, this goes through a static getInstance(Context) that receives
			// the caller's context rather than the stored ctx.
			lcdManager = (LcdManager) Class.forName("com.dralero.mid.imp.socketimp.LcdManagerImp").getMethod("getInstance", Context.class).invoke(null, context);
			
		} catch (Exception e) {
			// Only a fresh UnsupportInterfaceException trace is printed, so the real cause is not
			// logged. The method then returns null.
			new UnsupportInterfaceException().printStackTrace();
		} 
		return lcdManager;
	}

	/**
	 * psam card device interface
	 * @return
	 * @throws Exception 
	 */
	public static PSAMDevinf getPSAMCardDev(byte slot) throws Exception{
		PSAMDevinf psamCardDev = null;
		try {
			switch (choseVersion()) {
			case 1:
				
				// The slot byte is autoboxed for newInstance and unboxed to match the byte
				// parameter, so each call builds a separate object for that slot.
				psamCardDev = (PSAMDevinf) Class.forName("com.dralero.mid.imp.socketimp.PSAMDevSocketImp").getConstructor(byte.class).newInstance(slot);
				break;
			case 2:
				// The constructor must take Context and then byte, in that order, to match
				// newInstance(context, slot) below.
				Class<?>[] parameters = new Class[2];
				parameters[0] = Context.class;
				parameters[1] = byte.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.PSAMDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				psamCardDev = (PSAMDevinf) constructor.newInstance(context,slot);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Prints the real cause before it is replaced, as getICCardDev does.
			e.printStackTrace();
			throw new UnsupportInterfaceException();
		}
		return psamCardDev;
	}

	/**
	 * rfid device interface
	 * @return
	 * @throws Exception 
	 */
	public static RFIDDevInf getRFIDDev() throws Exception{
		RFIDDevInf rfidDev = null;
		try {
			switch (choseVersion()) {
			case 1:
				// Built with no prerequisite class. getMifrareDev is the getter that loads this
				// class first.
				rfidDev = (RFIDDevInf) Class.forName("com.dralero.mid.imp.socketimp.RFIDDevSocketImp").newInstance();
				break;
			case 2:
				Class<?>[] parameters = new Class[1];
				parameters[0] = Context.class;
				Constructor<?> constructor;
				Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.RFIDDevSocketImp");
				constructor = cls.getConstructor(parameters);
				Context context = ctx;
				rfidDev = (RFIDDevInf) constructor.newInstance(context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return rfidDev;
	}


	/**
	 * system tool tester
	 * @return
	 */
	public static SystemUtilInf getSystemUtil() {

		SystemUtilInf systemUtil = null;
		// Returns null for any version other than 1. Failures are not thrown from here, so callers
		// must test the result for null.
		if(choseVersion() != 1){
			return systemUtil;
		}
		try {
			Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.SystemUtilImp");
			systemUtil = (SystemUtilInf) cls.newInstance();
		} catch (Exception e) {
			// The original exception is not printed, only the new one.
			new UnsupportInterfaceException().printStackTrace();
		}
		return systemUtil;
	}
	
	/**
	 * pinpad global normal key util
	 * @return
	 */
	public static PINPadGlobalNorKeyUtilInf getPINPadGlobalNkeyUtil(){
		PINPadGlobalNorKeyUtilInf nKeyPinpadUtil = null;
		if(choseVersion() != 1){
			// Returns null for any version other than 1.
			return nKeyPinpadUtil;
		}
		try {
			Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.PINPadGlobalNorKeyUtil");
			nKeyPinpadUtil = (PINPadGlobalNorKeyUtilInf) cls.newInstance();
		} catch (Exception e) {
			// Prints only the original exception, with no UnsupportInterfaceException trace, and
			// leaves the result null.
			e.printStackTrace();
		}
		
		return nKeyPinpadUtil;
	}
	
	/**
	 * special card(felica) device interface
	 * @return
	 */
	public static FelicaDevInf getFelicaDev(){
		FelicaDevInf felicaDev = null;
		// Returns null for any version other than 1.
		if(choseVersion() != 1){
			return felicaDev;
		}
				
		try {
			felicaDev = (FelicaDevInf)Class.forName("com.dralero.mid.imp.socketimp.FelicaDevSocketImp").newInstance();
		} catch(Exception e){
			// Both the real cause and a generic UnsupportInterfaceException trace are printed, and
			// the result stays null.
			e.printStackTrace();
			new UnsupportInterfaceException().printStackTrace();
		}
		
		return felicaDev;
	}

	/**
	 * hsm device interface
	 * @return
	 */
	public static HsmDevInf getHsmDev(){
		
		HsmDevInf hsmDev = null;
		try {
			// There is no version check, so the version-1 class name is tried whatever the
			// platform version is. On failure the result is null.
			hsmDev = (HsmDevInf)Class.forName("com.dralero.mid.imp.socketimp.HsmDevImp").newInstance();
		} catch(Exception e){
			e.printStackTrace();
			new UnsupportInterfaceException().printStackTrace();
		} 
		
		
		return hsmDev;
	}

	/**
	 * OLED DEVICE INTERFACE
	 * @return
	 */
	public static OledDevInf getOledDev(){
		
		OledDevInf oledDev = null;
		// Returns null for any version other than 1.
		if(choseVersion() != 1){
			return oledDev;
		}
		try {
			oledDev = (OledDevInf)Class.forName("com.dralero.mid.imp.socketimp.OledDevImp").newInstance();
		} catch(Exception e){
			// The failure is printed but not thrown. A null return is the only signal the caller
			// gets.
			new UnsupportInterfaceException().printStackTrace();
		} 
			
		return oledDev;
	}
	
	/**
	 * IDCARD DEVICE INTERFACE
	 * @return
	 */
	public static IdCardReader getIdCardDev(){
		IdCardReader idCard = null;
		// Returns null for any version other than 1.
		if(choseVersion() != 1){
			return idCard;
		}
		try {
			idCard = (IdCardReader)Class.forName("com.dralero.mid.imp.socketimp.IdCardReaderImp").newInstance();
		} catch(Exception e){
			// The failure is printed but not thrown, so a null return means the device is
			// unsupported.
			new UnsupportInterfaceException().printStackTrace();
		} 
			
		return idCard;
	}
	
	/**
	 * UPDATE AND VERSION DEVICE INTERFACE
	 * @return
	 */
	public static UpdateUtil getUpdateMid2Util(){
		UpdateUtil updateUtil = null;
		// Returns null for any version other than 1, without loading any class.
		if(choseVersion() != 1){
			return updateUtil;
		}
		try {
			// The class needs a public no-arg constructor. Otherwise the catch runs and the result
			// is null.
			updateUtil = (UpdateUtil)Class.forName("com.dralero.mid.imp.socketimp.UpdateUtilImp").newInstance();
		} catch(Exception e){
			new UnsupportInterfaceException().printStackTrace();
		} 
			
		return updateUtil;
	}
	
	/**
	 * MID MODEM DEV INTERFACE
	 * @return
	 */
	public static ModemInf getModemDev(){
		ModemInf modem = null;
		// Returns null for any version other than 1.
		if(choseVersion() != 1){
			return modem;
		}
		try {
			modem = (ModemInf)Class.forName("com.dralero.mid.imp.socketimp.ModemImp").newInstance();
		} catch(Exception e){
			// The failure is printed but not thrown. Callers must check the result for null.
			new UnsupportInterfaceException().printStackTrace();
		} 
			
		return modem;
	}
	
	/**
	 * M3 UPDATE INTERFACE
	 * @return
	 */
	public static UpdateM3Inf getUpdateM3Inf() throws Exception{
		UpdateM3Inf updateUtil = null;
		switch (choseVersion()) {
		case 1:
			try {
				// Version 1 only. Any reflective failure becomes UnsupportInterfaceException.
				updateUtil = (UpdateM3Inf) Class.forName("com.dralero.mid.imp.socketimp.UpdateM3Imp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			// Version 2 gets a plain Exception, not UnsupportInterfaceException.
			throw new Exception("\u672a\u5b9e\u73b0UpdateM3");
		default:
			break;
		}
		return updateUtil;
	}
	
	/**
	 * 收银接口
	 * @return
	 */
	public static CashierSysInf getCashierSystem() throws Exception {
		CashierSysInf cashierSysInf = null;
		switch (choseVersion()) {
		case 1:
			try {
				// Version 1 needs a public no-arg constructor, because Class.newInstance calls
				// only that one.
				cashierSysInf = (CashierSysInf) Class.forName("com.dralero.mid.imp.socketimp.CashierSysImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			// No version-2 implementation exists, so version 2 always throws a plain Exception.
			throw new Exception("\u672a\u5b9e\u73b0\u6536\u94f6\u63a5\u53e3");
		default:
			break;
		}
		return cashierSysInf;
	}
	
	/**
	 * 自动检测工具
	 * @return
	 */
	public static AutoCheckInf getAutoCheck() throws Exception {
		AutoCheckInf autoCheckInf = null;
		switch (choseVersion()) {
			case 1:
				try {
					// Version 1 only. Any load or construction failure becomes
					// UnsupportInterfaceException.
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.AutoCheckImp");
					autoCheckInf = (AutoCheckInf) cls.newInstance();
				} catch (Exception e1) {
					throw new UnsupportInterfaceException();
				}
				break;
			case 2:
				// A plain Exception here, distinct from the unsupported-interface case above.
				throw new Exception("\u672a\u5b9e\u73b0\u81ea\u52a8\u68c0\u6d4b");
			default:
				break;
		}
		return autoCheckInf;
	}


	/**
	 * ICCARD2 Interface
	 * @return
	 */
	public static ICCard2DevInf getICCard2Dev() throws Exception {
		ICCard2DevInf iccard2Device = null;
		switch (choseVersion()) {
			case 1:
				try {
					// Version 1 only. Any load or construction failure becomes
					// UnsupportInterfaceException.
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.ICCard2DevSocketImp");
					iccard2Device = (ICCard2DevInf) cls.newInstance();
				} catch (Exception e1) {
					throw new UnsupportInterfaceException();
				}
				break;
			case 2:
				// Version 2 throws a plain Exception, so the version-1 and version-2 failures need
				// separate handling by callers.
				throw new Exception("\u65e0\u7acb\u5f0fIC\u5361\u8bbe\u5907");
			default:
				break;
		}
		
		return iccard2Device;
	}


	/**
	 * ExternalPINPad Interface
	 * @return
	 */
	public static ExternalPINPadInf getExternalPINPadDev() throws Exception {
		ExternalPINPadInf externalPINPadDev = null;
		switch (choseVersion()) {
			case 1:
				try {	
					// Both prerequisites must load first: the native serial class for port 7 and
					// SystemDevSocketImp. If either is missing, the call reports
					// UnsupportInterfaceException.
					Class.forName("com.dralero.dev_manager.SerialPort7Native");
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
					// cls is reassigned at once, so the SystemDevSocketImp Class object is
					// discarded once its initialization has run.
					cls = Class.forName("com.dralero.mid.imp.socketimp.ExternalPINPadDevSocketImp");
					externalPINPadDev = (ExternalPINPadInf) cls.newInstance();
				} catch (Exception e1) {
					throw new UnsupportInterfaceException();
				}
				break;
			case 2:
				// No version-2 implementation exists, so version 2 always throws a plain
				// Exception.
				throw new Exception("\u672a\u5b9e\u73b0\u5916\u7f6e\u5bc6\u7801\u952e\u76d8");
			default:
				break;
		}
		
		return externalPINPadDev;
	}


	/**
	 * IC卡金融应用指令接口
	 * @return
	 */
	public static ICCardFinancialAppCmdInf getICCardFinancialAppDev() throws Exception {
		ICCardFinancialAppCmdInf iccardFinancialAppCmd = null;

		try {
			switch (choseVersion()) {
				case 1:
					// In this method the whole switch is inside the try, so both version branches
					// report failure as UnsupportInterfaceException.
					iccardFinancialAppCmd = (ICCardFinancialAppCmdInf) Class.forName("com.dralero.mid.imp.socketimp.ICCardFinancialAppCmdImp").newInstance();
					break;
				case 2:
					Class<?>[] parameters = new Class[1];
					parameters[0] = Context.class;
					Constructor<?> constructor;
					// The v8 class needs a public constructor taking one Context. ctx must already
					// be set.
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.ICCardFinancialAppCmdImp");
					constructor = cls.getConstructor(parameters);
					Context context = ctx;
					iccardFinancialAppCmd = (ICCardFinancialAppCmdInf) constructor.newInstance(context);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return iccardFinancialAppCmd;
	}


	/**
	 * IC卡金融内核指令接口
	 * @return ICCardFinancialKernelCmdInf
	 */
	public static ICCardFinancialKernelCmdInf getICCardFinancialKernelDev() throws Exception {
		ICCardFinancialKernelCmdInf iccardFinancialKernelCmd = null;
		try {
			switch (choseVersion()) {
				case 1:
					// Same two-branch pattern as the application command getter, using the kernel
					// command classes.
					iccardFinancialKernelCmd = (ICCardFinancialKernelCmdInf) Class.forName("com.dralero.mid.imp.socketimp.ICCardFinancialKernelCmdImp").newInstance();
					break;
				case 2:
					Class<?>[] parameters = new Class[1];
					parameters[0] = Context.class;
					Constructor<?> constructor;
					// The v8 class needs a public constructor taking one Context.
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.ICCardFinancialKernelCmdImp");
					constructor = cls.getConstructor(parameters);
					Context context = ctx;
					iccardFinancialKernelCmd = (ICCardFinancialKernelCmdInf) constructor.newInstance(context);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return iccardFinancialKernelCmd;
	}
	
	
	/**
	 * 获取IC卡加载交易参数请求接口
	 * @return
	 */
	public static ICCardLoadToKernelRequstCmdInf getICCardLoadToKernelRequstCmdInf() throws Exception{
		ICCardLoadToKernelRequstCmdInf iccardLoadToKernelRequstCmdInf = null;
		try {
			switch (choseVersion()) {
				case 1:
					// Version 1 needs a public no-arg constructor.
					iccardLoadToKernelRequstCmdInf = (ICCardLoadToKernelRequstCmdInf) Class.forName("com.dralero.mid.imp.socketimp.ICCardLoadToKernelRequstCmdImp").newInstance();
					break;
				case 2:
					Class<?>[] parameters = new Class[1];
					parameters[0] = Context.class;
					Constructor<?> constructor;
					// In version 2 the object receives the stored ctx, so setCtx must run before
					// this call.
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.ICCardLoadToKernelRequstCmdImp");
					constructor = cls.getConstructor(parameters);
					Context context = ctx;
					iccardLoadToKernelRequstCmdInf = (ICCardLoadToKernelRequstCmdInf) constructor.newInstance(context);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return iccardLoadToKernelRequstCmdInf;
	}



	/**
	 * 按键监听接口
	 * @return
	 */
	public static KeyEventInf getKeyEventInf() throws Exception{
		KeyEventInf keyEventInf = null;
		try {
			switch (choseVersion()){
				case 1:
					// A new object is created on every call. Nothing in this factory keeps or
					// reuses instances between calls.
					keyEventInf = (KeyEventInf) Class.forName("com.dralero.mid.imp.socketimp.KeyEventSocketImp").newInstance();
					break;
				case 2:
					Class<?>[] parameters = new Class[1];
					parameters[0] = Context.class;
					Constructor<?> constructor;
					// The v8 class needs a public constructor taking one Context.
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.KeyEventSocketImp");
					constructor = cls.getConstructor(parameters);
					Context context = ctx;
					keyEventInf = (KeyEventInf) constructor.newInstance(context);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return keyEventInf;
	}


	/**
	 * CPU增强型密码键盘
	 * @return
	 */
	public static PINPadNorKeyDevInf getPINPadNorKeyDev() throws Exception {
		PINPadNorKeyDevInf pinPadNorKeyDevInf = null;
		switch (choseVersion()) {
			case 1:
				try {
					// Version 1 only. Any load or construction failure becomes
					// UnsupportInterfaceException.
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.PINPadNorKeyDevSocketImp");
					pinPadNorKeyDevInf = (PINPadNorKeyDevInf) cls.newInstance();
				} catch (Exception e1) {
					throw new UnsupportInterfaceException();
				}
				break;
			case 2:
				// No version-2 implementation exists, so version 2 always throws a plain
				// Exception.
				throw new Exception("\u672a\u5b9e\u73b0PINPadNorKeyDev\u8bbe\u5907");
			default:
				break;
		}
		return pinPadNorKeyDevInf;
	}


	/**
	 * EnMagCardDev device interface
	 * @return
	 */
	public static EnMagCardDevInf getEnMagCardDev() throws Exception {
		EnMagCardDevInf enMagCardDevInf = null;
		switch (choseVersion()) {
			case 1:
				try {
					// Version 1 needs a public no-arg constructor.
					Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.EnMagCardDevSocketImp");
					enMagCardDevInf = (EnMagCardDevInf) cls.newInstance();
				} catch (Exception e1) {
					throw new UnsupportInterfaceException();
				}
				break;
			case 2:
				// Version 2 gets a plain Exception, not UnsupportInterfaceException.
				throw new Exception("\u672a\u5b9e\u73b0EnMagCardDev\u8bbe\u5907");
			default:
				break;
		}
		return enMagCardDevInf;
	}


	/**
	 * HsM1 card device interface
	 * @return
	 */
	public static HsM1CardInf getHsM1Card(){
		HsM1CardInf hsM1Card = null;
		// Returns null for any version other than 1.
		if(choseVersion() != 1){
			return hsM1Card;
		}
		try {
			hsM1Card = (HsM1CardInf)Class.forName("com.dralero.mid.imp.socketimp.HsM1CardImp").newInstance();
		} catch(Exception e){
			// Both the real cause and a generic trace are printed, and null is returned.
			e.printStackTrace();
			new UnsupportInterfaceException().printStackTrace();
		} 
			
		return hsM1Card;
	}


	/**
	 * usb serial port device interface
	 * @return
	 * @throws Exception 
	 */
	public static UsbSerialPortInf getUsbSerialPort(int port) throws Exception{
		UsbSerialPortInf usbSerialPort = null;
		switch (choseVersion()) {
		case 1:
			// Here the version roles are reversed: version 1 has no implementation and always
			// throws.
			throw new Exception("\u672a\u5b9e\u73b0usb\u8bbe\u5907");
		case 2:
			// There is no try, so reflective failures reach the caller as themselves:
			// ClassNotFoundException, NoSuchMethodException, or InvocationTargetException, not
			// UnsupportInterfaceException.
			Class<?> cls = Class.forName("com.dralero.mid.imp.socketimp.v8.UsbSerialPortSocketImp");
			// The constructor must take Context and then int. The port is autoboxed for
			// newInstance and unboxed to match the int parameter.
			usbSerialPort = (UsbSerialPortInf) cls.getConstructor(Context.class, int.class).newInstance(ctx, port);
			break;
		default:
			break;
		}
		return usbSerialPort;
	}


	public static void setCtx(Context context){
		// Keeps the application context rather than the caller's, so the factory does not hold on
		// to an Activity. A null argument throws NullPointerException. A second call affects only
		// devices built afterwards.
		ctx = context.getApplicationContext();
	}

	/**
	 * 设备不支持所请求的接口时抛出
	 */
	public static class UnsupportInterfaceException extends Exception {
	}
}
