// Stand-in for the crash-reporting SDK's kit that YatseCallPlugin hands to b.a.a.a.e.a; it holds
// nothing.
package a.a.a;

public class a_2 {
}
