package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Implementations turn a string into a BitMatrix for one format, reporting failure through the
 * checked WriterException.
 */
public interface BarcodeWriter {

    /**
     * Encodes the contents in the given format.
     *
     * @param contents The contents to encode in the barcode
     * @param format The barcode format to generate
     * @param hints Additional parameters to supply to the encoder
     * @return {@link BitMatrix} representing encoded barcode image
     */
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            Map hints)
            throws WriterException;

}
