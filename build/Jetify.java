// Build tool: rewrites the android.support references of the AARs named as arguments to androidx,
// in place, as Gradle's android.enableJetifier does. Run by build/android.sh.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        Set<FileMapping> files = new HashSet<>();
        for (String name : args) {
            File aar = new File(name);
            files.add(new FileMapping(aar, new File(aar.getParentFile().getParentFile(), aar.getName())));
        }
        processor.transform(files, true);
        for (FileMapping file : files) {
            file.getTo().renameTo(file.getFrom());
        }
    }
}
