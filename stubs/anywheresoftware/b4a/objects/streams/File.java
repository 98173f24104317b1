// Stand-in for B4A's File (anywheresoftware.b4a.objects.streams.File): only the members this app calls.
package anywheresoftware.b4a.objects.streams;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;

public class File {
    /** The app's files folder. */
    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    public static boolean Exists(String dir, String name) {
        return new java.io.File(dir, name).exists();
    }

    public static boolean Delete(String dir, String name) {
        return new java.io.File(dir, name).delete();
    }

    public static ObjectWrapper<InputStream> OpenInput(String dir, String name) throws IOException {
        ObjectWrapper<InputStream> in = new ObjectWrapper<>();
        in.setObject(new FileInputStream(new java.io.File(dir, name)));
        return in;
    }

    public static ObjectWrapper<OutputStream> OpenOutput(String dir, String name, boolean append) throws IOException {
        ObjectWrapper<OutputStream> out = new ObjectWrapper<>();
        out.setObject(new FileOutputStream(new java.io.File(dir, name), append));
        return out;
    }

    public static class TextReaderWrapper {
        private BufferedReader reader;

        public void Initialize(InputStream in) {
            reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }

        public boolean Ready() throws IOException {
            return reader.ready();
        }

        public String ReadLine() throws IOException {
            return reader.readLine();
        }

        public void Close() throws IOException {
            reader.close();
        }
    }

    public static class TextWriterWrapper {
        private Writer writer;

        public void Initialize(OutputStream out) {
            writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        }

        public void WriteLine(String line) throws IOException {
            writer.write(line + "\n");
        }

        public void Close() throws IOException {
            writer.close();
        }
    }
}
