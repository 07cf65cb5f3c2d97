/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.security.encrypt.crypt.mac;

public class CryptUtilImpl extends com.brinofen.crypt.mac.CryptUtilImpl {
}
