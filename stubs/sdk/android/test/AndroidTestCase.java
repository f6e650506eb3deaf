// Stand-in for the Android test framework base class android.test.AndroidTestCase (absent from
// android-all). DBTest only extends it and calls none of its members, so it is a plain Object
// with no JUnit behind it.
package android.test;

public class AndroidTestCase {
}
