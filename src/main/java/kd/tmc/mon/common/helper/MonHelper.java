/*
 * Tells whether a value exists and its string has non-whitespace characters.
 */
package kd.tmc.mon.common.helper;

/**
 * 监控通用工具
 */
public class MonHelper {

    /**
     * 非空且非空白
     */
    public static boolean isNotEmpty(Object obj) {
        return obj != null && !obj.toString().isBlank();
    }
}
