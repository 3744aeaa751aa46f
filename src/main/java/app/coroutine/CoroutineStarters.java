package app.coroutine;

import H4.l_2;
import H4.p_2;

import W4.k_2;

import w4.m_2;
import w4.n_2;
import w4.s_2;

import z4.d_2;

/**
 * Coroutine starters for cancellable coroutine launches.
 */
public abstract class CoroutineStarters {

  /** Resumes {@code completion} with {@code e} as a failure, then rethrows {@code e}. */
  private static final void resumeWithException(d_2 completion, Throwable e) {
    // completion sees the failure first; the caller then gets the same throwable.
    completion.k(m_2.a(n_2.a(e)));
    // Never returns normally, because sneakyThrow throws itself.
    throw sneakyThrow(e);
  }

  /**
   * Creates the coroutine for {@code block} with {@code receiver} and {@code completion},
   * intercepts it and resumes it cancellably with Unit, handing on {@code onCancellation}. On
   * failure {@code completion} is resumed with the exception, which is then rethrown.
   */
  public static final void startCoroutineCancellable(
      p_2 block,
      Object receiver,
      d_2 completion,
      l_2 onCancellation) {
    try {
      // Creating the continuation is inside the try, so a failure there also reaches completion.
      d_2 cont = A4.b_2.b(A4.b_2.a(block, receiver, completion));
      m_2.a_2 resultCompanion = m_2.a;
      k_2.b(cont, m_2.a(s_2.a), onCancellation);
    } catch (Throwable th) {
      resumeWithException(completion, th);
    }
  }

  /**
   * Intercepts {@code completion} and resumes it cancellably with Unit. On failure
   * {@code succeeded} is resumed with the exception, which is then rethrown.
   */
  public static final void resumeCancellable(d_2 completion, d_2 succeeded) {
    try {
      d_2 cont = A4.b_2.b(completion);
      m_2.a_2 resultCompanion = m_2.a;
      k_2.c(cont, m_2.a(s_2.a), null, 2, null);
    } catch (Throwable th) {
      resumeWithException(succeeded, th);
    }
  }

  /** Throws {@code thrown} without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so checked exceptions escape without a throws clause.
    throw (T) thrown;
  }
}
