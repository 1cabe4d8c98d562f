package device;

import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the phone that hosts a program: runs the {@code main} of the class named by
 * {@code -Dmain=} inside Robolectric's Android, with {@code -Dargs=} split on spaces as its arguments.
 * Not a test by surefire's name patterns, so {@code mvn test} skips it:
 * {@code mvn -q test -Dtest=Run -Dsurefire.failIfNoSpecifiedTests=false -Dmain=examples.PaxExample}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {

  @Test
  public void run() throws Exception {
    String main = System.getProperty("main");
    String args = System.getProperty("args", "").trim();
    Method method = Class.forName(main).getMethod("main", String[].class);
    // Unlike a shell, this split honours no quotes, so no argument can hold a space.
    method.invoke(null, (Object) (args.isEmpty() ? new String[0] : args.split("\\s+")));
  }
}
