/*
 * Empty abstract base that BaseObservableControllerMvc extends.
 */
package com.draledex.module_presentation_base.controllers

abstract class BaseControllerMvc
