/*
 * Copies the rows of a JDBC result set into a new single-sheet Excel file using the JXL library.
 * The column names become row 0, and each result row fills the next sheet row. Errors are printed,
 * not thrown, and the workbook is written and closed before the result set is closed, even after a
 * failure.
 */
package com.wangjie.fragmenttabhost;

import android.os.Environment;

import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class DBtoExcel {
	public void WriteExcel(ResultSet rs, String filePath, String sheetName,
                           Vector<String> columnName)
    {
        WritableWorkbook workbook = null;
        try
        {
            workbook = Workbook.createWorkbook(new File(filePath));
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            writeCol(sheet, columnName, 0);
            // Data starts at row 1 because the header takes row 0.
            int num = 1 ;
            while (rs.next()) {
                Vector<String> col = new Vector<>();
                // Result columns are read by 1-based position up to the header count, so the query
                // must return at least that many columns.
                for (int i = 1; i <= columnName.size(); ++i) {
                    col.add(rs.getString(i));
                }
                writeCol(sheet, col, num);
                ++num;
            }
        }
        catch (Exception localException1)
        {
            localException1.printStackTrace();
        }
        finally
        {
            try
            {
                if (workbook != null) {
                    try {
                        // The workbook must be written before it is closed; the inner finally
                        // still closes it if the write throws.
                        workbook.write();
                    } finally {
                        workbook.close();
                    }
                }
            } catch (Exception localException3) {
                localException3.printStackTrace();
            }
            try
            {
                // This method closes the caller's result set itself.
                rs.close(); } catch (Exception localException3) {
                localException3.printStackTrace();
            }
        }
    }

	private void writeCol(WritableSheet sheet, Vector<String> col, int rowNum)
        throws RowsExceededException, WriteException
    {
        Label label;
        int size = col.size();
        for (int i = 0; i < size; ++i) {
            label = new Label(i, rowNum, col.get(i));
            sheet.addCell(label);
        }
    }

    public static String getSDPath()
    {
        File sdDir = null;

        boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        // Returns null when the external storage state is not "mounted".
        return sdDir == null ? null : sdDir.toString();
    }
}
