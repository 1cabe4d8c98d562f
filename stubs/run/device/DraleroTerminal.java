package device;

import com.dralero.dev.iccard.IICCard;
import com.dralero.dev.printer.IPrinter;
import com.dralero.iccardinterface.util.ICCardUtil;
import com.dralero.terminal.BarCodeService;
import com.dralero.terminal.EmvService;
import com.dralero.terminal.ICCardService;
import com.dralero.terminal.OledService;
import com.dralero.terminal.PrinterService;
import com.dralero.terminal.PsamService;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stands in for the system of a Dralero (Centerm) POS terminal: its device services, with the printer
 * and the IC card service registered in the ServiceManager under the names the SDK looks them up by.
 * The printer is one for the whole run, as PrinterManager keeps the printer it found first.
 */
public final class DraleroTerminal {
    private static PrinterService sPrinter;

    public final PrinterService printer;
    public final ICCardService iccard = new ICCardService();
    public final PsamService psam = new PsamService();
    public final BarCodeService barcode = new BarCodeService(2000);
    public final OledService oled = new OledService();
    public final EmvService emv = new EmvService(iccard.slot);

    private DraleroTerminal(PrinterService printer) {
        this.printer = printer;
    }

    /** Starts the terminal's services, the printer with paper in and nothing printed. */
    public static synchronized DraleroTerminal install() {
        if (sPrinter == null) {
            sPrinter = new PrinterService();
        }
        sPrinter.setPaper(true);
        sPrinter.setWaitingTimeout(0);
        sPrinter.takeLines();
        ShadowServiceManager.addBinderService("dralero_device_printer", IPrinter.class, sPrinter);
        DraleroTerminal terminal = new DraleroTerminal(sPrinter);
        ShadowServiceManager.addBinderService(ICCardUtil.SERVICE, IICCard.class, terminal.iccard);
        return terminal;
    }
}
