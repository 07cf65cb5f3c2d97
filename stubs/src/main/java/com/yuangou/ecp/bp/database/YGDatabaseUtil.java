/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.database;

import com.brinofen.database.HiDataBaseUtil;

public class YGDatabaseUtil extends HiDataBaseUtil {
}
