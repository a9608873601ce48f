/*
 * Plain data holder for one school entry: an ID subclass that carries the school's name as a
 * string.
 */
package lanretra.com.liangpinhezi.school_choose;

import lanretra.com.liangpinhezi.model.support.ID;

public class School extends ID {
	public String school;
}
