/*
 * Exports an Android Cursor to a CSV file in an app directory on external storage. The constructor
 * picks a file named after fileName and the current date and time, creates it, and wraps a
 * buffered stream in CsvWriter. writeCursor writes a header row of quoted column names and then
 * one quoted row per cursor row. It closes the stream when it finishes. If storage is not
 * writable, the directory cannot be made or the file cannot be opened, writer stays null and
 * writeCursor writes nothing.
 */
package app.telemetry.storage;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import app.cache.ClientProvider;
import app.cell.scan.LocationSample.LocationField;
import sdk.core.StringIds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class CursorExporter {
   public final Context context;
   public File file;
   public final String fileName;
   /**
    * Null unless the constructor opened the output file.
    */
   public CursorExporter.CsvWriter writer;

   public CursorExporter(Context context, String fileName) {
      this.context = context;
      this.fileName = fileName;
      if (Environment.getExternalStorageDirectory().canWrite()) {
         Context appContext = this.context;
         StringBuilder path = new StringBuilder();
         path.append(Environment.getExternalStorageDirectory());
         path.append("/");
         path.append(appContext.getResources().getString(StringIds.app_directory_name));
         path.append("/");
         File directory = new File(path.toString());
         if (directory.exists() || directory.mkdir()) {
            path = new StringBuilder();
            path.append(this.fileName);
            path.append("_");
            path.append(DateFormat.getDateTimeInstance().format(new Date()));
            path.append(".csv");
            // Spaces become underscores and colons are dropped, so a time such as 12:05:09 becomes
            // 120509 in the file name.
            String name = path.toString().replaceAll(" ", "_").replaceAll(":", "");
            this.file = new File(directory, name);

            try {
               // A failed createNewFile is ignored; opening the FileOutputStream below creates the
               // file anyway when that is possible.
               this.file.createNewFile();
            } catch (IOException e) {
            }

            try {
               // the buffered stream is handed to the CsvWriter, which does the writing
               BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(this.file));
               CursorExporter.CsvWriter csvWriter = new CursorExporter.CsvWriter(stream);
               this.writer = csvWriter;
            } catch (FileNotFoundException e) {
            }
         }
      }
   }

   public void writeCursor(Cursor cursor) {
      try {
         int columnCount = cursor.getColumnCount();
         CursorExporter.CsvWriter csvWriter = this.writer;
         // With no writer the method returns at once, and the finally block has nothing to close.
         if (csvWriter == null) {
            return;
         }

         // header
         for (int column = 0; column < columnCount; ++column) {
            boolean isLast;
            if (column == columnCount - 1) {
               isLast = true;
            } else {
               isLast = false;
            }
            this.writer.writeField(cursor.getColumnName(column), isLast);
         }

         this.writer.stream.write("\n".getBytes());

         String value;
         // The loop moves forward from the first row and stops once the position reaches
         // getCount(). The newline in the loop's update clause ends each row.
         cursor.moveToFirst();
         int rowCount = cursor.getCount();
         for (; cursor.getPosition() < rowCount; this.writer.stream.write("\n".getBytes())) {
            for (int column = 0; column < columnCount; ++column) {
               // LATITUDE and LONGITUDE are read as doubles to keep full precision. Columns of
               // type 2 (Cursor.FIELD_TYPE_FLOAT) are read as float, and all others as strings. A
               // null string is written as "null" by the StringBuilder in writeField.
               if (!cursor.getColumnName(column).equals(LocationField.LATITUDE.name()) && !cursor.getColumnName(column).equals(LocationField.LONGITUDE.name())) {
                  ClientProvider provider = ClientProvider.getInstance();
                  if (provider == null) {
                     throw null;
                  }

                  if (cursor.getType(column) == 2) {
                     StringBuilder builder = new StringBuilder();
                     builder.append("");
                     builder.append(cursor.getFloat(column));
                     value = builder.toString();
                  } else {
                     value = cursor.getString(column);
                  }
               } else {
                  StringBuilder builder = new StringBuilder();
                  builder.append("");
                  builder.append(cursor.getDouble(column));
                  value = builder.toString();
               }

               boolean isLast;
               if (column == columnCount - 1) {
                  isLast = true;
               } else {
                  isLast = false;
               }

               this.writer.writeField(value, isLast);
            }

            cursor.moveToNext();
         }
         // The buffered bytes reach the file only after this flush or the close below.
         this.writer.stream.flush();
      } catch (Throwable e) {
         // Any failure, including checked IOException, propagates unchanged through rethrow.
         throw rethrow(e);
      } finally {
         // The stream is closed whether the export finishes or throws.
         if (this.writer != null) {
            try {
               this.writer.stream.close();
            } catch (IOException e) {
            }
         }
      }
   }

   // throws the given exception unchecked, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Because of erasure, the cast does nothing at runtime, so the original exception, checked
      // or not, is thrown without being declared.
      throw (T) thrown;
   }

   public class CsvWriter {
      public final BufferedOutputStream stream;

      public CsvWriter(BufferedOutputStream stream) {
         this.stream = stream;
      }

      /**
       * Writes the field between double quotes, followed by a comma unless it is the last one,
       * using the platform default charset. Write errors are swallowed.
       */
      public void writeField(String field, boolean isLast) {
         try {
            StringBuilder builder = new StringBuilder();
            builder.append('\"');
            builder.append(field);
            builder.append('\"');
            String text;
            if (isLast) {
               text = "";
            } else {
               text = ",";
            }

            builder.append(text);
            text = builder.toString();
            this.stream.write(text.getBytes());
         } catch (Exception e) {
         }

      }
   }
}
