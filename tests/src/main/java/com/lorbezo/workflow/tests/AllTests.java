/*
 * Runs OpenWorkflowTest, DiagramTest, EditorTest, RulesTest and TasksTest together as one JUnit
 * suite, in that order.
 */
package com.lorbezo.workflow.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ OpenWorkflowTest.class, DiagramTest.class, EditorTest.class, RulesTest.class, TasksTest.class })
public class AllTests {
}
