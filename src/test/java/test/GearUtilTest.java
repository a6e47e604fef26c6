package test;

public class GearUtilTest {
}
