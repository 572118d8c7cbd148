// Build step: rewrites an AAR built on the old support library to AndroidX (java Jetify.java IN OUT [IN OUT ...]).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        for (int i = 0; i + 1 < args.length; i += 2) {
            File out = new File(args[i + 1]);
            if (out.exists()) continue;
            out.getParentFile().mkdirs();
            processor.transform2(Collections.singleton(new FileMapping(new File(args[i]), out)), false, false);
        }
    }
}
