/*
 * Declares an empty class that has no members and no behaviour.
 */
package com.weldabex.gamesdk.utils.pay

class SdkMediator
