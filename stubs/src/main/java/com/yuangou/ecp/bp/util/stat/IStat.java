/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.util.stat;

public interface IStat extends com.brinofen.stat.util.IStat {
}
