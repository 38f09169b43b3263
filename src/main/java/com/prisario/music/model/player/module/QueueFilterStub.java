/*
 * A package-private abstract raw IndexedMatcher with no members of its own.
 */
package com.prisario.music.model.player.module;

abstract class QueueFilterStub implements PlayerQueue.IndexedMatcher {
}
