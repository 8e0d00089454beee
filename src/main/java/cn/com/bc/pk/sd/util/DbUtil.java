/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.bc.pk.sd.util;

public class DbUtil
{

}
