package app.net.detect;

import app.util2.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.List;

public class StringUtils {

  public static final Charset utf8Charset = Charset.forName("UTF-8");

  /**
   * Reads a String from a file.
   */
  public static String readFile(File file) {
    StringBuilder stringBuilder = new StringBuilder();
    InputStream inputStream = null;
    try {
      // Any failure, including one partway through reading, gives an empty string, never partial
      // content. The stream is closed in every case.
      inputStream = new FileInputStream(file);
      stringBuilder.append(readStream(inputStream));
    } catch (FileNotFoundException | SecurityException e) {
      // If the file is not found, return an empty string.
      stringBuilder.setLength(0);
    } catch (IOException ex) {
      stringBuilder.setLength(0);
    } finally {
      AppContext.closeQuietly(inputStream);
    }
    return stringBuilder.toString();
  }

  /**
   * Reads a UTF-8 string from an input stream.
   */
  public static String readStream(InputStream inputStream) throws IOException {
    StringBuilder stringBuilder = new StringBuilder();
    BufferedReader bufferedReader =
        new BufferedReader(new InputStreamReader(inputStream, utf8Charset));
    String line;
    // Line breaks are dropped: lines are joined with no separator, so "a\nb" reads as "ab".
    while ((line = bufferedReader.readLine()) != null) {
      stringBuilder.append(line);
    }
    return stringBuilder.toString();
  }

  /**
   * Formats a list into a String.
   */
  public static <T> String formatValues(List<T> values, ValueFormatter<T> formatter) {
    StringBuilder stringBuilder = new StringBuilder();
    int size = values.size();
    for (int i = 0; i < size; i++) {
      T value = values.get(i);
      // Requires a FloatFormatter and Float values; any other type throws ClassCastException. A
      // null value gives "null", since format rejects it.
      FloatFormatter floatFormatter = (FloatFormatter) formatter;
      Float floatValue = (Float) value;
      String stringValue = String.valueOf(floatValue);
      try {
        stringValue = floatFormatter.decimalFormat.format(floatValue);
      } catch (IllegalArgumentException ignored) {
      }
      // Locales with a decimal comma give "1,500"; this turns it into "1.500", so the output
      // always uses a dot.
      stringBuilder.append(stringValue.replaceAll(",", "."));
      if (i < size - 1) {
        stringBuilder.append(", ");
      }
    }
    return stringBuilder.toString();
  }


  /**
   * Removes optional leading and trailing double-quotes from the given value.
   * If the value is {@code null}, this method returns {@code null}.
   */
  public static String unquote(String value) {
    // Strings shorter than 2 are returned unchanged, so a lone quote stays.
    if (value == null || value.length() < 2) {
      return value;
    }
    if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
      return value.substring(1, value.length() - 1);
    }
    // By default still return the value passed, as a fallback.
    return value;
  }

  /**
   * Formatter of values of the parameterized type {@code T}.
   */
  public interface ValueFormatter<T> {
  }

  /**
   * Formats floats with three decimal places.
   */
  public static class FloatFormatter implements ValueFormatter<Float> {

    public final DecimalFormat decimalFormat = new DecimalFormat("0.000");
  }


  /**
   * Round the input float to only 3 decimal places
   */
  public static float round(float v) {
    // Truncates toward zero rather than rounding: 1.2349 gives 1.234 and -1.2349 gives -1.234.
    // Values above about 2147483 saturate the int cast.
    return (int) (v * 1000) / 1000f;
  }

  /**
   * A null string becomes "" (WifiResult writes it for missing Wi-Fi texts).
   */
  public static String orEmpty(String value) {
    return value == null ? "" : value;
  }
}
