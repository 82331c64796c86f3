/*
 * Supplies a Random held by a LocalValueHolder whenever random is read.
 */
package app.random

import holder.LocalValueHolder
import java.util.Random

class RandomProvider : RandomBase() {

    @JvmField
    val randomHolder = LocalValueHolder(3)

    override val random: Random get() = randomHolder.get() as Random
}
