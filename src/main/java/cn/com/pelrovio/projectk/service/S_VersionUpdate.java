/*
 * One process-wide flag that other classes read and set directly, without synchronization.
 */
package cn.com.pelrovio.projectk.service;

/**
 * 新版本安装包的下载状态：isDloading 为 true 时正在下载，设置页不再发起新的版本检查。
 */
public class S_VersionUpdate {

	public static boolean isDloading = false;
}
