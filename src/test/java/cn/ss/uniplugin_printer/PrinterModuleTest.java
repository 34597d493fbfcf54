/*
 * Drives the printer plugin's MainModule, built through HostExample.load, and inspects the labels
 * it writes as PNG files into the folder named by the labels.dir system property. setUp points
 * that property at a fresh temporary folder for each test. Helpers read the files back in name
 * order and decode their Code 128 bars. Tests then check which barcodes were printed, how
 * callbacks were answered, and how setConfig sized the label.
 */
package cn.ss.uniplugin_printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.printer.IDzPrinter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lorleria.yd.HostExample;

import static com.syrovia.barcode.writer.LabelLibraryTest.decode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainModule printer;
    private final HostExample.Callback callback = new HostExample.Callback("test");

    @Before
    public void setUp() throws Exception {
        // labels.dir is read again for each label, as the switch in the partway-failure test
        // shows, so each test sees only its own files.
        System.setProperty("labels.dir", folder.getRoot().getPath());
        printer = (MainModule) HostExample.load().get("uniplugin_printer");
    }

    private void connect(String address) {
        printer.connect(new JSONObject().fluentPut("address", address));
        // The connect work completes on the main looper; idling lets the connection settle before
        // any print call.
        ShadowLooper.idleMainLooper();
    }

    private List<Bitmap> labels() throws Exception {
        File[] files = folder.getRoot().listFiles();
        // listFiles has no set order; sorting by name puts files named like label-001.png in print
        // order.
        Arrays.sort(files);
        List<Bitmap> labels = new ArrayList<Bitmap>();
        for (File file : files) {
            byte[] png = Files.readAllBytes(file.toPath());
            labels.add(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
        return labels;
    }

    private List<String> printedBarcodes() throws Exception {
        List<String> barcodes = new ArrayList<String>();
        for (Bitmap label : labels()) {
            barcodes.add(decode(label));
        }
        return barcodes;
    }

    // The quantity row of a label drawn with the default config.
    private static int[] quantityRow(Bitmap label) {
        // The array holds 30 full-width rows starting at y 222, so two labels compare equal only
        // when that band matches pixel for pixel.
        int[] pixels = new int[label.getWidth() * 30];
        label.getPixels(pixels, 0, label.getWidth(), 0, 222, label.getWidth(), 30);
        return pixels;
    }

    @Test
    public void batchPrintsEachBarcodeInOrderAndAnswersOnce() throws Exception {
        connect("DC:0D:30:00:00:01");
        // BarCodes is split on commas, and each part becomes one label.
        printer.start_print(new JSONObject().fluentPut("BarCodes", "A1,B2,C3"), callback);
        ShadowLooper.idleMainLooper();
        // The whole batch is answered once, with invoke.
        assertEquals(Arrays.asList("invoke {\"result\":true}"), callback.answers);
        assertEquals(Arrays.asList("A1", "B2", "C3"), printedBarcodes());
        printer.getPrinterState(callback);
        // The second answer reports the state after the batch has printed.
        assertEquals("invoke {\"result\":true,\"state\":\"Connected\"}", callback.answers.get(1));

        // The recent printer goes first, before the given address.
        connect("DC:0D:30:00:00:02");
        assertEquals("DC:0D:30:00:00:01", IDzPrinter.Factory.getFirstPrinter().macAddress);
    }

    @Test
    public void aBatchThatFailsPartwayLetsTheNextBatchStartAtItsFirstBarcode() throws Exception {
        connect("DC:0D:30:00:00:01");
        printer.start_print(new JSONObject().fluentPut("BarCodes", "A1,B2,C3"), callback);
        // The first label is written; with a file in place of the folder, the second one fails.
        System.setProperty("labels.dir", new File(folder.getRoot(), "label-001.png").getPath());
        // Idling runs the batch: A1 is written, then writing B2 fails.
        ShadowLooper.idleMainLooper();
        System.setProperty("labels.dir", folder.getRoot().getPath());
        printer.start_print(new JSONObject().fluentPut("BarCodes", "D4"), callback);
        ShadowLooper.idleMainLooper();
        // The failed batch answers with keepAlive false, so the same callback later receives the
        // next batch's invoke true.
        assertEquals(Arrays.asList("keepAlive {\"result\":false}", "invoke {\"result\":true}"), callback.answers);
        // B2 and C3 are never printed, and the next batch begins with its own D4.
        assertEquals(Arrays.asList("A1", "D4"), printedBarcodes());
    }

    @Test
    public void eachPrintMethodPrintsItsLabelsAndRawReqAddsTheUnitToEachQuantity() throws Exception {
        connect("DC:0D:30:00:00:01");
        printer.printLabel(new JSONObject().fluentPut("BarCode", "A1"), callback);
        ShadowLooper.idleMainLooper();
        printer.NewTray_print(new JSONObject().fluentPut("BarCode", "B2"), callback);
        ShadowLooper.idleMainLooper();
        // Qtys pair with BarCodes by position, and Unit is appended to each, giving 5kg for C3 and
        // 7kg for D4.
        printer.RawReq_start_print(new JSONObject().fluentPut("BarCodes", "C3,D4").fluentPut("Qtys", "5,7").fluentPut("Unit", "kg"), callback);
        ShadowLooper.idleMainLooper();
        printer.start_print(new JSONObject().fluentPut("BarCodes", "E5").fluentPut("QtyUnit", "7kg"), callback);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("A1", "B2", "C3", "D4", "E5"), printedBarcodes());
        // There are five labels but four answers, because the RawReq batch answers once for both
        // of its labels.
        assertEquals(Arrays.asList("invoke {\"result\":true}", "invoke {\"result\":true}", "invoke {\"result\":true}", "invoke {\"result\":true}"), callback.answers);
        List<Bitmap> labels = labels();
        // D4 (7 plus kg) and E5 (7kg given whole) draw the same quantity band, while C3's 5kg
        // differs, showing that the unit is appended.
        assertTrue(Arrays.equals(quantityRow(labels.get(4)), quantityRow(labels.get(3))));
        assertFalse(Arrays.equals(quantityRow(labels.get(4)), quantityRow(labels.get(2))));
    }

    @Test
    public void printWithNoConnectionAnswersFalseAndKeepsTheCallback() {
        // Before any connection, the state query answers with result false and the uninitialised
        // message.
        printer.getPrinterState(callback);
        // An empty address leaves the printer unconnected, so the print call that follows has no
        // connection.
        connect("");
        printer.printLabel(new JSONObject().fluentPut("BarCode", "A1"), callback);
        ShadowLooper.idleMainLooper();
        // The failed print answers with keepAlive, so the callback stays usable.
        assertEquals(Arrays.asList("invoke {\"result\":false,\"state\":\"打印机未初始化\"}", "keepAlive {\"result\":false}"), callback.answers);
        // No label file is written.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void disconnectAndDestroyReleaseThePrinter() {
        connect("DC:0D:30:00:00:01");
        printer.disconnect();
        printer.getPrinterState(callback);
        connect("DC:0D:30:00:00:01");
        printer.destroy();
        printer.getPrinterState(callback);
        String released = "invoke {\"result\":false,\"state\":\"打印机未初始化\"}";
        // disconnect and destroy each return the state query to the uninitialised answer.
        assertEquals(Arrays.asList(released, released), callback.answers);
    }

    @Test
    public void setConfigSizesTheLabelAndZeroKeepsAValue() throws Exception {
        // Units are 0.01 mm, so 4000 by 2000 becomes 320 by 160 dots. BarcodeWidth 3800 becomes
        // 304 dots.
        printer.setConfig(new JSONObject().fluentPut("Width", 4000).fluentPut("Height", 2000).fluentPut("BarcodeWidth", 3800));
        // Zeros leave the earlier width and height in place, which the 320 by 160 checks below
        // confirm.
        printer.setConfig(new JSONObject().fluentPut("Width", 0).fluentPut("Height", 0));
        connect("DC:0D:30:00:00:01");
        printer.printLabel(new JSONObject().fluentPut("BarCode", "A1"), callback);
        ShadowLooper.idleMainLooper();
        Bitmap label = labels().get(0);
        assertEquals(320, label.getWidth());
        assertEquals(160, label.getHeight());
        assertEquals("A1", decode(label));
    }

    @Test
    public void eExceptionListsTheMessageAndEachFrame() {
        Exception e = new Exception("boom");
        e.setStackTrace(new StackTraceElement[]{new StackTraceElement("a.B", "c", "B.java", 7)});
        // The expected text is " EXCEPTION", then "msg: " with the message, then one "      at
        // class.method(file:line)" line for each stack frame.
        assertEquals(" EXCEPTION\nmsg: boom\n      at a.B.c(B.java:7)\n", printer.eException(e));
    }
}
