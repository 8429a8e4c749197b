package com.openfeint.api;

/**
 * Stand-in for the game center SDK's delegate, which no registry serves. Game center is switched
 * off in this game (GluOpenFeint), so the delegate only has to exist for its subclass to compile.
 */
public class OpenFeintDelegate
{
}
