/*
 * Stand-in for the platform's database access (no registry serves the platform), over JDBC. The URL
 * is the system property ips.db.url; by default an in-memory H2 database that runs the work dir's
 * app/db/ips.sql at each connection.
 */
package com.brinofen.database;

import com.brinofen.util.HiICSProperty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiDataBaseUtil {
	private final Connection _conn;

	public HiDataBaseUtil() {
		String url = System.getProperty("ips.db.url", "jdbc:h2:mem:ips;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '"
				+ HiICSProperty.getWorkDir() + "/app/db/ips.sql'");
		try {
			_conn = DriverManager.getConnection(url);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot connect to " + url, e);
		}
	}

	/** One HashMap per row, keyed by column name as the database gives it. */
	public List<HashMap<String, String>> execQuery(String sql) {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try (Statement st = _conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getString(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
		return rows;
	}

	public void close() {
		try {
			_conn.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
