// Stand-in for the start-up entry point of the crash-reporting SDK that YatseCallPlugin starts,
// which no registry here serves. It starts nothing and reports nothing.
package b.a.a.a;

import android.content.Context;

import a.a.a.a_2;

public class e {
    public static void a(Context context, a_2... kits) {
    }
}
