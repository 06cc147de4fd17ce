/*
 * Empty marker type shared by callbacks such as ICallRes; it declares no methods.
 */
package com.pritetec.loocator;

public interface IAbstractCallback {
}
