package app.coroutine;

import B4.h_2;

import H4.p_2;

import R4.y0;
import R4.z;

import W4.B_2;
import W4.J;

import w4.m_2;
import w4.n_2;

import z4.d_2;
import z4.g_2;

/**
 * Undispatched coroutine runners.
 */
public abstract class UndispatchedCoroutines {

  /**
   * Runs {@code block} with {@code receiver} directly on the current thread within the context of
   * {@code completion}. {@code completion} is resumed with the result unless the block suspended,
   * or with the exception if the block threw.
   */
  public static final <T> void startCoroutineUndispatched(
      p_2 block, T receiver, d_2 completion) {
    Object result;
    d_2 probedCompletion = h_2.a(completion);
    try {
      g_2 context = completion.c();
      // The previous state is restored in finally, so it comes back even when the block throws.
      Object oldState = J.c(context, null);
      try {
        result = block.h(receiver, probedCompletion);
      } finally {
        J.a(context, oldState);
      }
    } catch (Throwable th) {
      // A throw from the block goes to completion, not to the caller.
      m_2.a_2 resultCompanion = m_2.a;
      probedCompletion.k(m_2.a(n_2.a(th)));
      return;
    }
    // The suspension marker means the block resumes completion itself later; resuming here too
    // would resume it twice.
    if (result != A4.b_2.c()) {
      probedCompletion.k(m_2.a(result));
    }
  }

  /**
   * Runs {@code block} with {@code receiver} in {@code scope} on the current thread. Returns the
   * suspension marker if the block suspends or the scope's state is still pending, rethrows a
   * failure, and otherwise returns the unboxed state.
   */
  public static final <T> Object runInScope(B_2 scope, T receiver, p_2 block) {
    Object result;
    try {
      result = block.h(receiver, scope);
    } catch (Throwable th) {
      // A throw is wrapped as a failure state so scope.m0 handles it like any other result.
      result = new z(th, false, 2, null);
    }
    if (result == A4.b_2.c()) {
      return A4.b_2.c();
    }
    Object state = scope.m0(result);
    // y0.b means the scope's state is still pending, so the caller has to suspend.
    if (state == y0.b) {
      return A4.b_2.c();
    }
    if (state instanceof z) {
      // The stored throwable is rethrown as is, checked or not.
      throw sneakyThrow(((z) state).a);
    }
    return y0.h(state);
  }

  /** Throws {@code thrown} without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
