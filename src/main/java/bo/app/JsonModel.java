/*
 * Declares an interface that only extends d and adds no members.
 */
package bo.app;

import com.appboy.d.d;

public interface JsonModel extends d {}
