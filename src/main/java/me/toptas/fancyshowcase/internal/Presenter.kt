/*
 * Declares one top-level mutable flag, false until some code sets it.
 */
package me.toptas.fancyshowcase.internal

var DISABLE_ANIMATIONS_FOR_TESTING = false
