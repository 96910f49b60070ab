package app.threeds.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * A provider class that creates and holds a custom `CoroutineScope` instance.
 *
 * This class initializes a coroutine scope with a combination of a [Job] and a
 * [Dispatchers.Default] dispatcher. The created scope can be used to manage
 * coroutines and their lifecycles.
 *
 * @see Job
 * @see Dispatchers
 * @see CoroutineScope
 */
internal class CoroutineScopeProvider {
  /**
   * One scope for the whole SDK, so closing a transaction reaches the coroutines every provider
   * handed it to. This is a plain Job, not a SupervisorJob: one child's failure cancels the scope
   * and every other child.
   */
  val scope: CoroutineScope get() = sharedScope

  private companion object {
    val sharedScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)
  }
}
