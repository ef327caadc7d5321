package aaa.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * This annotation marks a parameter of a method as "method output".
 * This is for informational purposes, to make it easier to figure out
 * which parameters are "returning" values, and which are "input" arguments.
 * <p/>
 * Typically, this annotation is applied to classes passed into a method and the method then modifies
 * but doesn't return the value for the classes.<br/>
 * For example:
 * <pre>void doSomething(@Output SomeType a) { a.foo(); }</pre>
 */
@Target(ElementType.PARAMETER)
@SuppressWarnings({"unused", "WeakerAccess"})
public @interface Output {
}
