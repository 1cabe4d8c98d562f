/*
 * Describes a device module by its standard type, extended type and flag.
 */
package com.newland.mtype;

/**
 * 设备模块
 */
public interface Module {
	String getExModuleType();

	ModuleType getStandardModuleType();

	boolean isStandardModule();
}
