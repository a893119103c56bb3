package com.selrelio.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class FieldHelper {
	/**
	 * 取得字段的值
	 * 
	 * @param classObj
	 *            类的实例,获取非静态变量需要
	 * @param fieldName
	 *            字段名称
	 */
	public Object getValue(Object classObj, String fieldName)
			throws InstantiationException, IllegalAccessException,
			SecurityException, NoSuchFieldException {
		Object obj = null;
		Field field = classObj.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		obj = field.get(classObj);
		return obj;
	}
	
	/**
	 * 取得字段的值
	 * 
	 * @param classObj
	 *            类的实例,获取非静态变量需要
	 * @param classType
	 *            类型
	 * @param fieldName
	 *            字段名称
	 */
	public Object getValue(Object classObj, Class<?> classType, String fieldName)
			throws InstantiationException, IllegalAccessException,
			SecurityException, NoSuchFieldException {
		Object obj = null;
		Field field = classType.getDeclaredField(fieldName);
		field.setAccessible(true);
		obj = field.get(classObj);
		return obj;
	}

	/**
	 * 设置字段的值
	 * 
	 * @param classObj
	 *            类的实例,获取非静态变量需要
	 * @param fieldName
	 *            字段
	 * @param value
	 *            字段值
	 */
	public void setValue(Object classObj, String fieldName, String value)
			throws InstantiationException, IllegalAccessException,
			SecurityException, NoSuchFieldException {
		Field field = classObj.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(classObj, value);
	}

	/**
	 * 检测某个类是否有某个类型的注解
	 * 
	 * @param classObj
	 *            类的实例
	 * @param tClass
	 *            类型
	 */
	public boolean hasAnnotation(Object classObj,
			Class<? extends Annotation> tClass) {
		return classObj.getClass().isAnnotationPresent(tClass);
	}

	/**
	 * 取得classObj中第一个被注解的公有字段,赋值到newClassObj的同名字段中
	 * 
	 * @param classObj
	 *            源实例
	 * @param newClassObj
	 *            目标实例
	 * @param aClass
	 *            注解类型
	 */
	public void setIDValue(Object classObj, Object newClassObj,
			Class<? extends Annotation> aClass) throws Exception {
		try {
			// 获取classObj的字段,设置newClassObj相应字段的值
			Field[] fieldList = classObj.getClass().getFields();
			for (Field field : fieldList) {
				if (field.isAnnotationPresent(aClass)) {
					// 在newClassObj中获取同名Field
					Field newField = newClassObj.getClass().getDeclaredField(
							field.getName());
					newField.setAccessible(true);
					newField.set(newClassObj, field.get(classObj));
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
