/*
 * Declares an empty interface with no methods in the business package.
 */
package cn.aigestudio.datepicker.business;

public interface IBO {

}
