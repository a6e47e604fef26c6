package test;

import org.junit.Test;
import org.mockito.Mock;

import se.branenia.common.data.impl.UserDAOXMLImpl;

public class UserDAOXMLImplTest {
	
	@Mock
	private UserDAOXMLImpl userDaoMock;

	@Test
	public void testRequestCounter() {
	}

}
