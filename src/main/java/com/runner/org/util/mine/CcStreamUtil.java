/*
 * Reads an input stream fully into a byte array.
 */
package com.runner.org.util.mine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CcStreamUtil {

    /** 读完并关闭输入流 */
    public static byte[] stream2bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // read returns -1 at the end of the stream. The finally block closes the stream even
            // when a read throws.
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
