/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.util;

import com.brinofen.util.HiICSProperty;

public class YGECPProperty extends HiICSProperty {
}
