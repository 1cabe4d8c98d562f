package cn.weipass.service;

import com.renletro.ipc.LatticePrinterStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WangPOS lattice printer: text is queued with its font (typeface, size, weight as numbers) and
 * goes onto the paper when the print is submitted. It keeps what is queued and what was printed.
 */
public class LatticePrinterService extends LatticePrinterStub {
    public final List<String> queued = new ArrayList<>();
    public final List<String> printed = new ArrayList<>();

    @Override
    public void printText(String text, int family, int size, int weight, int align) {
        queued.add(text + "  (font " + family + ", size " + size + ", weight " + weight + ")");
    }

    @Override
    public void submitPrint() {
        printed.addAll(queued);
        queued.clear();
    }
}
