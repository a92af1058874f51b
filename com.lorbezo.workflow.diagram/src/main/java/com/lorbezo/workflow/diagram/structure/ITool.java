package com.lorbezo.workflow.diagram.structure;

/**
 * L'encapsulation disponible pour exposer un outil aux autres applications
 */
public interface ITool {

	/**
	 * L'outil peut etre dynamiquement active ou desactive
	*/
	boolean isActivate();
	
	/**
	 * Le nom de l'outil
	*/
	String getToolName();
}
