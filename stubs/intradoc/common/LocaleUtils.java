/* Stands in for the intradoc host's message encoding ("!key,arg") and the strings that localize it. */
package intradoc.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocaleUtils {
    private static final Map<String, String> STRINGS = new HashMap<>();

    public static String encodeMessage(String key, String priorMsg, Object... args) {
        StringBuilder sb = new StringBuilder(priorMsg == null ? "" : priorMsg).append('!').append(key);
        for (Object arg : args) {
            sb.append(',').append(arg);
        }
        return sb.toString();
    }

    /** Loads the <@key=text@> strings of a string resource on the class path. */
    public static void loadStrings(String resource) throws IOException {
        try (InputStream in = LocaleUtils.class.getClassLoader().getResourceAsStream(resource)) {
            Matcher m = Pattern.compile("<@(\\w+)=(.*?)@>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                STRINGS.put(m.group(1), m.group(2));
            }
        }
    }

    public static String localizeMessage(String msg) {
        StringBuilder out = new StringBuilder();
        for (String part : msg.split("!")) {
            if (!part.isEmpty()) {
                String[] args = part.split(",");
                String text = STRINGS.getOrDefault(args[0], args[0]);
                for (int i = 1; i < args.length; i++) {
                    text = text.replace("{" + i + "}", args[i]);
                }
                out.append(text).append(' ');
            }
        }
        return out.toString().trim();
    }
}
