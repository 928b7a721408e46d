// Stand-in for the terminal's serial weighing sensors (the scale on /dev/ttyS4 that
// com.zenleto.Weigher opens through SensorScale), which can't be had here. Plain JDK Java, run as
//   java stubs/scale/ScaleSim.java <device> <weights-file>
// on the other end of a pseudo-terminal pair (README, "Scale stand-in"). Each round it re-reads
// the weights file, "address grams" a line, and writes one stable weight frame per line, one at a
// time with a short pause (SensorScale parses at most two frames per read). What the app sends
// (tare, zero) is read and printed as hex.
package scale;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ScaleSim {

    /** 9 bytes: address, 06 02, status (bit 1 stable), sign bit and division 3 (1 g), 3 bytes of count, low byte of the sum. */
    static byte[] frame(int address, int grams) {
        int count = Math.min(Math.abs(grams), 0xFFFFFF);
        int[] b = {address & 0xff, 0x06, 0x02, 0x02, grams < 0 ? 0x83 : 0x03,
                (count >> 16) & 0xff, (count >> 8) & 0xff, count & 0xff};
        byte[] out = new byte[9];
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) b[i];
            sum += b[i];
        }
        out[8] = (byte) sum;
        return out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/scale/ScaleSim.java <device> <weights-file>");
            System.exit(2);
        }
        InputStream in = new FileInputStream(args[0]);
        OutputStream out = new FileOutputStream(args[0]);
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[256];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    StringBuilder hex = new StringBuilder();
                    for (int i = 0; i < n; i++) {
                        hex.append(String.format("%02X", buf[i]));
                    }
                    System.out.println("received " + hex);
                }
            } catch (IOException e) {
                System.err.println("read: " + e.getMessage());
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            List<String> lines;
            try {
                lines = Files.readAllLines(Paths.get(args[1]));
            } catch (IOException e) {
                System.err.println("weights file: " + e.getMessage());
                Thread.sleep(1000);
                continue;
            }
            for (String line : lines) {
                String[] f = line.trim().split("\\s+");
                if (f.length != 2) {
                    continue;
                }
                try {
                    out.write(frame(Integer.parseInt(f[0]), Integer.parseInt(f[1])));
                    out.flush();
                } catch (NumberFormatException e) {
                    System.err.println("skipped: " + line);
                }
                Thread.sleep(100);
            }
            Thread.sleep(100);
        }
    }
}
