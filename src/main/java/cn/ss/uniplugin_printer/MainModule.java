/*
 * Exposes a label printer to uni-app JavaScript: setConfig tunes the label layout, connect creates
 * and connects the printer, and each print method draws one label bitmap and sends it. The
 * printer's progress callback drives multi-label jobs: on Success it advances the shared index and
 * re-invokes the most recent print method with the stored params and callback, until every entry
 * in barcodes has printed. The print methods, the progress handler and connect share barcodes,
 * qtys, index, callback, printType and printParams. connect must run before any print call,
 * because the print methods use the printer object it creates.
 */
package cn.ss.uniplugin_printer;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.lpapi.IAtBitmap;
import com.syrovia.printer.IDzPrinter;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class MainModule extends UniSDKEngine.DestroyableUniModule {
    /**
     * Each constant matches the name of a print method, so the Success handler can re-run the last
     * job type that recorded itself here.
     */
    private enum PrintType {
        start_print,// 普通打印
        printLabel,// 补打标签
        NewTray_print,// 新托打印
        RawReq_start_print, // 新批次打印
    }
    private int Width = 4800;//打印区域Width
    private int Height = 4800;//打印区域Height
    private int Left = 10;//打印区域左边距
    private int Top = 300;//打印区域上边距
    private int BarcodeWidth = 4500;//画条码方框的宽度
    private int BarcodeHeight = 1300;//画条码方框的高度
    private int BarcodeFontSize = 300;//画条码文字字号
    private int FontSize = 270;//画文字字号

    /**
     * Barcodes of the current job, each printed as its own label, in order, selected by index.
     */
    private String[] barcodes = {};
    /**
     * Quantities paired by position with barcodes; only the new batch print fills and reads this.
     */
    private String[] qtys = {};
    /**
     * Position of the label now printing; incremented on each Success and reset to 0 when a job
     * completes, fails or a new connection is made.
     */
    private int index = 0;
    private UniJSCallback callback; // 打印回调
    private IDzPrinter printer; // 打印机操作类
    private Toast toast;
    private PrintType printType;// 当前调用的打印方法
    /**
     * Kept so the Success handler can redraw the next label with the same text fields.
     */
    private JSONObject printParams;// 打印参数

    /**
     * 动态设置标签参数，值为0的项保持不变
     */
    @UniJSMethod
    public void setConfig(JSONObject config){
        // fastjson's getIntValue yields 0 for an absent key, so a missing field and an explicit 0
        // both keep the current value, and no setting can be set back to 0 through this method.
        int mWidth = config.getIntValue("Width");
        if(mWidth!=0){
            this.Width = mWidth;
        }
        int mHeight = config.getIntValue("Height");
        if(mHeight!=0){
            this.Height = mHeight;
        }
        int mLeft = config.getIntValue("Left");
        if(mLeft!=0){
            this.Left = mLeft;
        }
        int mTop = config.getIntValue("Top");
        if(mTop!=0){
            this.Top = mTop;
        }
        int mBarcodeWidth = config.getIntValue("BarcodeWidth");
        if(mBarcodeWidth!=0){
            this.BarcodeWidth = mBarcodeWidth;
        }
        int mBarcodeHeight = config.getIntValue("BarcodeHeight");
        if(mBarcodeHeight!=0){
            this.BarcodeHeight = mBarcodeHeight;
        }
        int mBarcodeFontSize = config.getIntValue("BarcodeFontSize");
        if(mBarcodeFontSize!=0){
            this.BarcodeFontSize = mBarcodeFontSize;
        }
        int mFontSize = config.getIntValue("FontSize");
        if(mFontSize!=0){
            this.FontSize = mFontSize;
        }
    }

    /**
     * 连接打印机
     */
    @UniJSMethod
    public void connect(JSONObject config) {
        String address = config.getString("address");
        // The printer is created and initialised on every connect call, and the callback below is
        // bound to this module's shared fields.
        printer = IDzPrinter.Factory.getInstance();
        //初始化
        printer.init(mUniSDKInstance.getContext(), new IDzPrinter.IDzPrinterCallback() {

            //打印机打印进度改变回调
            @Override
            public void onPrintProgress(
                    IDzPrinter.PrinterAddress address,
                    Object bitmapData,
                    IDzPrinter.PrintProgress progress,
                    Object addInfo
            ) {
                switch (progress) {
                    case Success:
                        // With BarCodes "A,B,C", the first label prints A at index 0; Success
                        // makes index 1 and prints B, then 2 and prints C; after C, index becomes
                        // 3, which is at least 3, so it resets to 0 and the job's callback gets
                        // result true.
                        if (++index >= barcodes.length) {
                            index = 0;
                            JSONObject ret = new JSONObject();
                            ret.put("result", true);
                            // invoke delivers the final result once, unlike the failure path
                            // below, which keeps the callback alive.
                            callback.invoke(ret);
                        } else {
                            // 根据当前最后一次调用的方法调用
                            switch (printType) {
                                // Each re-call reads printParams again and draws barcodes[index],
                                // which now points at the next entry.
                                case start_print:
                                    start_print(printParams, callback);
                                    break;
                                case printLabel:
                                    printLabel(printParams, callback);
                                    break;
                                case NewTray_print:
                                    NewTray_print(printParams, callback);
                                    break;
                                case RawReq_start_print:
                                    RawReq_start_print(printParams, callback);
                                    break;
                            }
                        }
                        break;
                    case Failed:
                        JSONObject ret = new JSONObject();
                        ret.put("result", false);
                        // The callback is kept alive on failure, and index goes back to 0 so the
                        // next print call starts at its first barcode.
                        index = 0;
                        callback.invokeAndKeepAlive(ret);
                        break;
                    case Connected:
                        // This progress event reports a connection with its own message, separate
                        // from the state messages in onStateChange.
                        showToast("连接成功，开始打印");
                        break;
                }
            }

            //打印机状态改变回调
            @Override
            public void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state) {
                //打印机当前状态
                switch (state) {
                    case Connecting:
                        showToast("连接中...");
                        break;
                    case Connected:
                    // Both connected states show the same message.
                    case Connected2:
                        showToast("连接成功");
                        break;
                    case Printing:
                        showToast("正在打印...");
                        break;
                    case Disconnected:
                        showToast("已断开");
                        break;
                }
            }

            //打印机发现回调
            @Override
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info) {
            }

            //进度回调
            @Override
            public void onProgressInfo(IDzPrinter.ProgressInfo info, Object data) {
            }
        });


        //连接到最近连接的一台打印机
        IDzPrinter.PrinterAddress printerAddress = IDzPrinter.Factory.getFirstPrinter();
        // The most recently connected printer takes priority; the passed address is used only when
        // none is found and the address is not the empty string.
        if (printerAddress != null){
            printer.connect(printerAddress);
        }else if(!"".equals(address)){
            printer.connect(address);
        }
        // 打印脚标
        index = 0;
    }

    /**
     * 普通打印
     */
    @UniJSMethod
    public void start_print(JSONObject params, UniJSCallback callback) {
        printParams = params;
        this.callback = callback;
        String BarCodes = params.getString("BarCodes");
        String RawReceiptNo = params.getString("RawReceiptNo");
        String RawName = params.getString("RawName");
        String Batch = params.getString("Batch");
        String CheckTime = params.getString("CheckTime");
        String QtyUnit = params.getString("QtyUnit");
        String SupplierName = params.getString("SupplierName");
        // "A,B" becomes two labels; a single code with no comma gives a one-element array.
        barcodes = BarCodes.split(",");
        printType = PrintType.start_print;

        // The barcode box sits at Left and Top, while the six text rows use fixed y positions from
        // 1800 to 4300 in steps of 500 that ignore Top. With the defaults the barcode spans 300 to
        // 1600, above the first row. Setting Top to 600 makes it end at 1900, past the first text
        // row.
        IAtBitmap bmp = IAtBitmap.Factory.createInstance();
        bmp.startJob(Width, Height);//startJob(打印区域Width, 打印区域Height)//开始一个图片类型的Job
        // Drawing barcodes[index] instead of barcodes[0] is what lets the Success handler's
        // re-calls print the later entries.
        bmp.draw1DBarcode(barcodes[index], 28, Left, Top, BarcodeWidth, BarcodeHeight, BarcodeFontSize);
        bmp.drawText("批次："+Batch, Left,1800, FontSize);
        bmp.drawText("检测时间："+CheckTime, Left,2300, FontSize);
        bmp.drawText("数量："+QtyUnit, Left,2800, FontSize);
        bmp.drawText("原料名称："+RawName, Left,3300, FontSize);
        bmp.drawText("收料单号："+RawReceiptNo, Left,3800, FontSize);
        bmp.drawText("供应商名称："+SupplierName, Left,4300, FontSize);
        bmp.endJob();//endJob()//结束当前Job

        printer.print(bmp, null);//使用打印机进行打印
    }

    /**
     * 补打标签
     */
    @UniJSMethod
    public void printLabel(JSONObject params, UniJSCallback callback) {
        printParams = params;
        this.callback = callback;
        String BarCode = params.getString("BarCode");
        String RawReceiptNo = params.getString("RawReceiptNo");
        String RawName = params.getString("RawName");
        String Batch = params.getString("Batch");
        String CheckTime = params.getString("CheckTime");
        String QtyUnit = params.getString("QtyUnit");
        String SupplierName = params.getString("SupplierName");
        // A one-element array makes the Success handler finish after a single label, since index
        // goes from 0 to 1.
        barcodes = new String[]{BarCode};

        IAtBitmap bmp = IAtBitmap.Factory.createInstance();
        bmp.startJob(Width, Height);//startJob(打印区域Width, 打印区域Height)//开始一个图片类型的Job
        bmp.draw1DBarcode(BarCode, 28, Left, Top, BarcodeWidth, BarcodeHeight, BarcodeFontSize);
        bmp.drawText("批次："+Batch, Left,1800, FontSize);
        bmp.drawText("检测时间："+CheckTime, Left,2300, FontSize);
        bmp.drawText("数量："+QtyUnit, Left,2800, FontSize);
        bmp.drawText("原料名称："+RawName, Left,3300, FontSize);
        bmp.drawText("收料单号："+RawReceiptNo, Left,3800, FontSize);
        bmp.drawText("供应商名称："+SupplierName, Left,4300, FontSize);
        bmp.endJob();//endJob()//结束当前Job

        printer.print(bmp, null);//使用打印机进行打印
    }

    /**
     * 新托打印
     */
    @UniJSMethod
    public void NewTray_print(JSONObject params, UniJSCallback callback) {
        printParams = params;
        this.callback = callback;
        String BarCode = params.getString("BarCode");
        String CustName = params.getString("CustName");
        String PartNo = params.getString("PartNo");
        String PartModelSpec = params.getString("PartModelSpec");
        String length = params.getString("length");
        String Qty = params.getString("Qty");
        String SumLength = params.getString("SumLength");
        // As with a reprint, exactly one label is printed per call.
        barcodes = new String[]{BarCode};

        IAtBitmap bmp = IAtBitmap.Factory.createInstance();
        bmp.startJob(Width, Height);//startJob(打印区域Width, 打印区域Height)//开始一个图片类型的Job
        bmp.draw1DBarcode(BarCode, 28, Left, Top, BarcodeWidth, BarcodeHeight, BarcodeFontSize);
        bmp.drawText("客户："+CustName, Left,1800, FontSize);
        bmp.drawText("物料编号："+PartNo, Left,2300, FontSize);
        bmp.drawText("型号规格："+PartModelSpec, Left,2800, FontSize);
        bmp.drawText("段长："+length, Left,3300, FontSize);
        bmp.drawText("数量："+Qty, Left,3800, FontSize);
        bmp.drawText("总长度："+SumLength, Left,4300, FontSize);
        bmp.endJob();//endJob()//结束当前Job

        printer.print(bmp, null);//使用打印机进行打印
    }

    /**
     * 收料通知新批次打印
     */
    @UniJSMethod
    public void RawReq_start_print(JSONObject params, UniJSCallback callback) {
        String BarCodes = params.getString("BarCodes");
        String RawReceiptNo = params.getString("RawReceiptNo");
        String RawName = params.getString("RawName");
        String Batch = params.getString("Batch");
        String CheckTime = params.getString("CheckTime");
        String Qtys = params.getString("Qtys");
        String Unit = params.getString("Unit");
        String SupplierName = params.getString("SupplierName");
        printParams = params;
        this.callback = callback;
        barcodes = BarCodes.split(",");
        // Quantities are split the same way as barcodes, so the nth quantity is printed on the nth
        // barcode's label.
        qtys = Qtys.split(",");
        printType = PrintType.RawReq_start_print;

        IAtBitmap bmp = IAtBitmap.Factory.createInstance();
        bmp.startJob(Width, Height);//startJob(打印区域Width, 打印区域Height)//开始一个图片类型的Job
        bmp.draw1DBarcode(barcodes[index], 28, Left, Top, BarcodeWidth, BarcodeHeight, BarcodeFontSize);
        bmp.drawText("批次："+Batch, Left,1800, FontSize);
        bmp.drawText("检测时间："+CheckTime, Left,2300, FontSize);
        // The quantity and unit are joined with no separator, so "5" and "kg" print as 5kg.
        bmp.drawText("数量："+qtys[index]+Unit, Left,2800, FontSize);
        bmp.drawText("原料名称："+RawName, Left,3300, FontSize);
        bmp.drawText("收料单号："+RawReceiptNo, Left,3800, FontSize);
        bmp.drawText("供应商名称："+SupplierName, Left,4300, FontSize);
        bmp.endJob();//endJob()//结束当前Job

        printer.print(bmp, null);//使用打印机进行打印
    }

    public void showToast(String msg) {
        // The latest toast is stored so that disconnect can cancel it.
        toast = Toast.makeText(mUniSDKInstance.getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Formats a throwable as a heading, its message and one indented "at Class.method(File:line)"
     * line per stack frame, from innermost to outermost.
     */
    public String eException(Throwable e) {
        StringBuilder str = new StringBuilder();
        str.append(" EXCEPTION");
        str.append("\n").append("msg: ").append(e.getMessage()).append("\n");
        StackTraceElement[] traces = e.getStackTrace();
        for (StackTraceElement element : traces) {
            str.append("      at ").append(element.getClassName()).append(".")
                    .append(element.getMethodName()).append("(")
                    .append(element.getFileName()).append(":")
                    .append(element.getLineNumber()).append(")").append("\n");
        }
        return str.toString();
    }

    @UniJSMethod
    public void disconnect() {
        // Disconnects before quitting, then clears the field so getPrinterState reports the
        // printer as not initialised and a later connect creates a fresh instance.
        if (printer != null) {
            printer.disconnect();
            printer.quit();
            printer = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @UniJSMethod
    public void getPrinterState(UniJSCallback callback) {
        JSONObject ret = new JSONObject();
        // When a printer exists, the reply carries result true and the name of its current state
        // constant; otherwise it carries result false and a fixed message.
        if(printer != null){
            ret.put("result", true);
            ret.put("state", printer.getPrinterState().name());
        }else {
            ret.put("result", false);
            ret.put("state", "打印机未初始化");

        }
        callback.invoke(ret);
    }

    /**
     * Module teardown releases the printer and any visible toast through the same path as an
     * explicit disconnect.
     */
    @Override
    public void destroy() {
        disconnect();
    }
}
