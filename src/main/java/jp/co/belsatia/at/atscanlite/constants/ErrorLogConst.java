/*
 * Holds one shared constant, MAX_ERROR_LOG, a fixed limit of 500.
 */
package jp.co.belsatia.at.atscanlite.constants;

public class ErrorLogConst {

    public static final int MAX_ERROR_LOG = 500;

}
