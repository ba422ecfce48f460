// Stand-in for the native (C/C++) app that calls NativeIapHelper: native_side.c hands each of the
// helper's native calls on to here, where it is kept, in order, and printed as one line.
package nativeside;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeSide {
    public static final List<String> received = new ArrayList<>();

    static void receive(String name, Object[] args) {
        String line = name + " " + Arrays.toString(args);
        received.add(line);
        System.out.println(line);
    }
}
