/*
 * Parses and checks a barcode spec string shaped as
 * s<symbology>h<height>w<columns>a<offset>t<hri>d<data>e, and fills the public fields from it. The
 * constructor stores the comma-separated list of allowed symbologies, the unit the height is
 * written in and the PrintContext that converts it. checkOK must run before the fields hold
 * anything but their defaults. Every rejected spec, whatever the cause, throws PortOpenException
 * 106 with the same message. A spec that passes leaves the height already converted and the data
 * possibly prefixed.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import java.util.StringTokenizer;

public final class BarcodeSpec {
    public String content = null;
    /**
     * Converts the height from the spec's unit to unit 1 once every check has passed.
     */
    private PrintContext converter = null;
    public int height = 0;
    public int hriPosition;
    /**
     * Holds comma-separated tokens; a symbology is allowed only when one token is the single
     * character whose char code equals its number.
     */
    private String OK = null;
    public int columns;
    public int symbology = 0;
    private int unit;
    public int offset = 0;

    public BarcodeSpec(String ok, int unit, PrintContext printContext) {
        this.OK = ok;
        this.unit = unit;
        this.converter = printContext;
    }

    // バーコードのスペック取得
    public final void checkOK(String spec) throws PortOpenException {
        // A missing marker gives -1 here and fails the order check below.
        int symbologyIndex = spec.indexOf("s");
        int heightIndex = spec.indexOf("h");
        int columnsIndex = spec.indexOf("w");
        int offsetIndex = spec.indexOf("a");
        int hriIndex = spec.indexOf("t");
        int dataIndex = spec.indexOf("d");
        int endIndex = spec.lastIndexOf("e");
        // ■各Optionの位置関係チェック
        // s,h,w,a,t,d,e の順序が正しくなければエラー
        if (symbologyIndex != 0 || symbologyIndex >= heightIndex || heightIndex >= columnsIndex || columnsIndex >= offsetIndex || offsetIndex >= hriIndex || hriIndex >= dataIndex || dataIndex >= endIndex || endIndex != spec.length() - 1) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
        }
        // ■バーコード仕様各値の設定
        try {
            // An empty or non-numeric field between two markers makes parseInt throw, and the
            // catch turns that into the same 106 error.
            this.symbology = Integer.parseInt(spec.substring(symbologyIndex + 1, heightIndex));
            this.height = Integer.parseInt(spec.substring(heightIndex + 1, columnsIndex));
            this.columns = Integer.parseInt(spec.substring(columnsIndex + 1, offsetIndex));
            this.offset = Integer.parseInt(spec.substring(offsetIndex + 1, hriIndex));
            this.hriPosition = Integer.parseInt(spec.substring(hriIndex + 1, dataIndex));
            this.content = spec.substring(dataIndex + 1, endIndex);
        } catch (Exception e) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
        }
        // ■バーコード種別チェック
        // コマンドで対応のバーコード種類かどうかチェック
        int symbology = this.symbology;
        StringTokenizer stringTokenizer = new StringTokenizer("");
        // Only these codes are looked up in the OK list; any other code leaves supported false and
        // is rejected.
        boolean listed = symbology == 201 || symbology == 202 || symbology == 204 || symbology == 501
                || (101 <= symbology && symbology <= 119)
                || (121 <= symbology && symbology <= 123)
                || (131 <= symbology && symbology <= 137);
        boolean extended = symbology > 501 && symbology <= 505;
        boolean supported = false;
        if (listed || extended) {
            if (listed) {
                stringTokenizer = new StringTokenizer(this.OK, ",");
            }
            while (stringTokenizer.hasMoreElements()) {
                // Compares each token with the one-character string built from the symbology's
                // char code.
                if (((String) stringTokenizer.nextElement()).equals(new String(new char[]{(char) symbology}))) {
                    supported = true;
                    break;
                } else if (!stringTokenizer.hasMoreElements()) {
                    break;
                }
            }
        }
        if (!supported) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
        } else if (this.height <= 0) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
        } else {
            int currentSymbology = this.symbology;
            int columns = this.columns;
            // Column limits are 1 to 16 for 204, 2 to 8 for 201 and 2 to 6 for every other
            // symbology.
            if (currentSymbology == 204) {
                if (columns <= 0 || 16 < columns) {
                    throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
                }
            } else if (currentSymbology == 201) {
                if (columns < 2 || 8 < columns) {
                    throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
                }
            } else if (columns < 2 || 6 < columns) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
            }
            // Only an offset below -3 is rejected here; zero and positive offsets pass.
            if (this.offset < 0 && (this.offset < -3 || this.offset >= 0)) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
            }
            // Symbologies 201 and 204 keep the parsed HRI value unchecked; all others must give
            // -11, -12 or -13, which are stored as 0, 1 or 2.
            if (currentSymbology != 204 && currentSymbology != 201) {
                switch (this.hriPosition) {
                    case -13:
                        this.hriPosition = 2;
                        break;
                    case -12:
                        this.hriPosition = 1;
                        break;
                    case -11:
                        this.hriPosition = 0;
                        break;
                    default:
                        throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
                }
            }
            if (this.content == null || this.content.length() <= 0) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
            } else {
                // 1次コンバート
                this.height = this.converter.scaleToTarget(this.unit, 1, this.height);
                // Symbology 110 data without a leading {A, {B or {C gets {A prepended, so "ABC"
                // becomes "{AABC".
                if (this.symbology == 110 && !this.content.startsWith("{A") && !this.content.startsWith("{B") && !this.content.startsWith("{C")) {
                    this.content = "{A" + this.content;
                }
            }
        }
    }
}
