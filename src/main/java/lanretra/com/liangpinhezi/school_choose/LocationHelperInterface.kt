/*
 * Contract for locating nearby schools, choosing one, and reporting failure.
 */
package lanretra.com.liangpinhezi.school_choose

interface LocationHelperInterface {
	fun requestLocationSchool()
	fun selectSchool(name: String)
	fun locationFail()
}
