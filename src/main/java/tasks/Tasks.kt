package tasks

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Blocks the calling (background) thread until the Play services task finishes; its failure is
 * thrown.
 */
fun <T> awaitTask(task: Task<T>): T = Tasks.await(task)
