/*
 * Runs a sample export: it loads a SQL Server JDBC driver, selects every row of Person and writes
 * the rows to person.xls in the working directory.
 */
package com.wangjie.fragmenttabhost;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class Test
{
    public static void main(String[] args)
        throws Exception
    {
        String DRIVER = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
        String URL = "jdbc:microsoft:sqlserver://localhost:1433;DatabaseName = TestJXL;";
        String USERNAME = "sa";
        String USERPASSWORD = "PASSWORD";

        String sql = "Select * from Person";

        Vector<String> columnName = new Vector<>();
        // The three labels mean only the first three columns of each row are exported.
        columnName.add("编号");
        columnName.add("姓名");
        columnName.add("密码");

        Class.forName(DRIVER);
        // Try-with-resources closes the statement and connection after WriteExcel returns.
        try (Connection conn = DriverManager.getConnection(URL, USERNAME, USERPASSWORD);
            PreparedStatement ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery())
        {
            DBtoExcel mi = new DBtoExcel();
            mi.WriteExcel(rs, "person.xls", "人物信息", columnName);
        }
    }
}
